/**
 * Drives one unit's level-up as a state machine stepped by repeated isReady calls. It checks for
 * class changes, shows a notice, lets the player pick a skill in an item menu and confirm it in an
 * info panel, then raises that skill one level and applies any class changes this unlocks. It then
 * takes 100 experience and either loops back for another pick or recalculates stats and closes.
 * gotoState records the new state and opens the view that state needs, and the next isReady call
 * reads that view's result to choose the following state. The text buffer is shared by
 * checkUpgrade and the skill and class messages.
 */
public final class LevelUpDialog extends GameState {
    private Unit unit;
    private StringBuf text;
    private int state;
    private int pending;
    private boolean hasOffer;
    private GameStateBattle battle;

    public LevelUpDialog(Unit unit, GameStateBattle battle) {
        super();
        text = new StringBuf();
        this.unit = unit;
        this.battle = battle;
        state = 0;
    }

    /**
     * Tries the class-change candidates in classChanges row classId from column 2 on and takes the
     * first whose requirements all hold, changing the class itself. Also sets hasOffer as a side
     * effect.
     */
    private boolean checkUpgrade() {
        Skill skill;
        SkillBook tree = StatUpdater.getState(unit);
        int classId = unit.typeId;
        text.assign(text, "[");
        text.append(unit.getName());
        text.append("]");
        text.append(GameCanvas.getString(3320));
        // True when the class's row has no column 1 in learnableSkills, or no row at all; state 0
        // then marks the unit at its maximum level and goes straight to closing.
        hasOffer = !ClassTable.learnableSkills.hasField(classId, 1);
        // Each column from 2 up to the first missing one holds a target class id, and the first
        // target whose requirements all hold wins.
        for (int column = 2; column < ClassTable.classChanges.fieldCount
                && ClassTable.classChanges.hasField(classId, column); column++) {
            int newClass = ClassTable.classChanges.readUnsigned(classId, column);
            boolean can = true;
            // Requirements come in pairs, skill id then minimum level, and the first missing
            // column ends the list, so a class with no pairs always qualifies. Example: pairs (12,
            // 3) and (15, 2) need skill 12 at level 3 or more and skill 15 at level 2 or more.
            for (int j = 0; j < ClassTable.changeRequirements.fieldCount; j += 2) {
                if (!ClassTable.changeRequirements.hasField(newClass, j)) {
                    break;
                }
                int skillId = ClassTable.changeRequirements.readUnsigned(newClass, j);
                int level = ClassTable.changeRequirements
                        .readUnsigned(newClass, j + 1);
                if (((skill = tree.findById(skillId)) == null)
                        || (skill.getLevel() < level)) {
                    can = false;
                    break;
                }
            }
            if (can) {
                // The class is changed before its name is appended, so getClassName is read from
                // the changed unit.
                unit.changeClass(newClass);
                text.append("\n&c5[");
                text.append(unit.getClassName());
                text.append("]\n");
                return true;
            }
        }
        return false;
    }

    /**
     * Resets stepCount and pending on every transition. Returns false once a child view is opened
     * or when battle is null, true otherwise.
     */
    private boolean gotoState(int toState) {
        while (true) {
            step = 0;
            pending = 0;
            state = toState;
            // Without a battle the state still moves, but no view is opened.
            if (battle == null) {
                return false;
            }
            battle.refresh();
            switch (state) {
                case 1:
                    StringBuf message = unit.getName();
                    message.append("/");
                    message.append(unit.getClassName());
                    message.append("\n\n");
                    message.append(GameCanvas.getString(3321));
                    open(message);
                    return false;
                case 2:
                    break;
                case 3:
                    open(new ItemMenu(2,
                            GameCanvas.halfWidth,
                            GameCanvas.halfHeight,
                            unit, 0));
                    return false;
                case 5: {
                    SkillBook tree = StatUpdater.getState(unit);
                    // The Skill picked in the state 3 menu and confirmed in state 4.
                    Skill skill = (Skill) ItemMenu.lastResult;
                    StringBuf name = skill.getName();
                    skill.consume();
                    tree.addLevel(skill.id, 1);
                    text.assign(text, "&c9[");
                    text.append(name);
                    text.append(" ");
                    text.append(skill.getLevel());
                    text.append("级]");
                    text.append(GameCanvas.getString(3323));
                    open(StringBuf.newStrBuf(text));
                    return false;
                }
                case 8:
                    pending = 0;
                    return true;
                case 6:
                    open(StringBuf.newStrBuf(text));
                    return false;
                case 7:
                default:
                    return true;
                case 4:
                    // A result equal to -2 means no skill was picked; the loop then re-enters as
                    // state 7 in this same call and returns true.
                    if (!ItemMenu.lastResult.equals(new Integer(-2))) {
                        InfoPanel giveInfo = new InfoPanel();
                        Skill skill = (Skill) ItemMenu.lastResult;
                        StringBuf infoText = StringBuf.newStrBuf("&c9[");
                        StringBuf name = skill.getName();
                        infoText.append(name);
                        infoText.append(" ");
                        int level = skill.getLevel();
                        infoText.append(level);
                        infoText.append("级");
                        infoText.append("]\n");
                        StringBuf desc = skill.getDescription();
                        infoText.append(desc);
                        infoText.append("\n\n");
                        infoText.append(GameCanvas.getString(3322));
                        StringBuf left = GameData.getText(288);
                        StringBuf top = GameData.getText(278);
                        giveInfo.setup(infoText, 2, 0, left, top);
                        open(giveInfo);
                        return false;
                    }
                    toState = 7;
                    continue;
            }
            return true;
        }
    }

    final boolean isReady() {
        if (battle == null) {
            return false;
        }
        battle.refresh();
        switch (state) {
            case 0:
                checkUpgrade();
                if (hasOffer) {
                    unit.maxLevel = true;
                    return gotoState(9);
                } else {
                    return gotoState(1);
                }
            case 1:
                return gotoState(2);
            case 2:
                TileMapManager.resetTileBuffer();
                System.out.println(new StringBuffer("This is Pegasus slafjaisfjafjelajdflajdflj@@@@@@@@@@@@@@@@@@@@@@@@").append("").toString());
                return gotoState(3);
            case 3:
                return gotoState(4);
            case 4:
                // A panel result of 0 confirms the skill; any other value reopens the menu through
                // state 2.
                if (InfoPanel.result == 0) {
                    return gotoState(5);
                } else {
                    return gotoState(2);
                }
            case 5:
                if (checkUpgrade()) {
                    // Repeats so that several class changes that become possible at once are all
                    // applied before the text is shown; every check starts the text anew, so each
                    // later change adds its class line to the first one's text.
                    StringBuf shown = StringBuf.newStrBuf(text);
                    while (checkUpgrade()) {
                        // Example: if a later check leaves text ending in &c5[Paladin] and a
                        // newline, only that part, from &c5[ on, is appended to shown.
                        shown.append(text.text.substring(text.text.indexOf("\n&c5[") + 1));
                    }
                    text = shown;
                    return gotoState(6);
                }
                return gotoState(7);
            case 6:
                return gotoState(7);
            case 7:
                // One level costs 100 experience, taken on every pass through state 7. Example:
                // 230 experience and a cancelled menu leave 130, which is 100 or more, so state 8
                // leads back to the menu; after a learned skill the flow closes even with 130
                // left.
                unit.stats.experience -= 100;
                if (ItemMenu.lastResult.equals(new Integer(-2))
                        && (unit.stats.experience >= 100)) {
                    return gotoState(8);
                }
                return gotoState(9);
            case 8:
                // gotoState set step to 0, so this state holds, returning true, until step rises
                // above 0.
                if (step > 0) {
                    return gotoState(2);
                }
                break;
            case 9:
                // Stats are recalculated once, after all levels and class changes, just before the
                // dialog closes.
                StatUpdater.instance.recalculate(unit);
                StatUpdater.instance.updateStep(unit);
                close();
                return false;
        }
        return true;
    }
}
