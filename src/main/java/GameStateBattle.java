/*
 * Runs one tactical battle on a tile map: init builds the per-battle lists, camera and panel art,
 * isReady advances a numbered state machine each frame, keyAction applies keys by state, draw
 * paints map, cursor and panels, and release tears it all down. Every state change goes through
 * setState, which runs the old state's leaving actions in updateCursorState and then the new
 * state's entry actions, often chaining into another setState. Script opcodes reach executeCommand
 * and executeExtCommand and fill the deploy cells, triggers, groups and map effects the state
 * machine reads. Static instance, selection and message fields are valid only between init and
 * release.
 */
import java.io.PrintStream;

/**
 * Uses the inherited fields step, changed, done and sceneType and the inherited open, load, save
 * and tick; load and save call the base first, and executeCommand and executeExtCommand fall back
 * to the base for opcodes they do not handle.
 */
public final class GameStateBattle extends BaseScene
{
    /**
     * Cleared by init and set to true by keyPressed whenever a key arrives while the selected unit
     * belongs to faction 1.
     */
    static boolean hasAttacked = false;

    /**
     * Panel art loaded from entry 5900 in init; draw places its frames 0 to 4 next to the HP
     * gauge, MP gauge, experience gauge, status icons and unit count respectively.
     */
    private Body battleUi;
    /**
     * Boxed unit ids queued by queueUnitEvent; state 27 drains it, trying phase 7 triggers for
     * units that are gone or dead and phase 0 triggers for the rest before the turn passes on.
     */
    private ObjectList triggerQueue;
    /**
     * Deploy cells in the order script opcode 39 adds them; the first one added also aims the
     * camera. States 3, 4 and 7 read it to decide where party members may be placed.
     */
    private ObjectList playerPath;
    /**
     * Path points collected by opcode 120; opcode 121 hands the whole list to a PathWalkAction and
     * drops it, so the next 120 starts a new list.
     */
    private ObjectList buffQueue;
    /**
     * Trigger records added by opcode 104 or restored by load; fireTrigger removes a trigger from
     * this list when it fires.
     */
    private ObjectList triggerList;
    /**
     * Command menu opened on entering state 25; isReady reads its choice each frame in that state
     * to pick the next state, and keyAction sets its cursor or calls select before or after
     * reopening it.
     */
    private CommandMenu menuHandler;
    /**
     * True only while the state is 3, 18, 21, 22, 23 or 24, as set by setState and restored by
     * load; draw then paints the square cursor marker and passes the previewed unit to the entity
     * draw.
     */
    private boolean targetMode;
    /**
     * Cursor cell in tile units; the arrow moves keep it inside the map, whose width and height in
     * tiles are the pixel sizes divided by 16.
     */
    private Point cursorPos;
    private Point scrollPos;
    private Point viewPos;
    private PopupScene dialog;
    /**
     * Bottom info panel: full screen width, from the map view's height down to the screen bottom,
     * set in init.
     */
    private Rect panelRect;
    /**
     * Most recent group made by opcode 114; opcode 115 adds members to it, so a 115 before any 114
     * in a battle has no group to add to.
     */
    private UnitGroup groupUnit;
    /**
     * Highest number of faction 1 units draw has counted, used as the right side of the count
     * pair; it only grows until the next init, so losses show as, say, 3 of 5.
     */
    private int maxCount;
    /**
     * Win and lose texts: init fills both from text 281, opcode 34 replaces them from the script,
     * showConditions and the panel banner display them, and save and load write and read them.
     */
    private static StringBuf winMessage;
    private static StringBuf loseMessage;
    /**
     * Created with 8 in init; script opcodes and cursor moves aim it with startMove, startDrag and
     * snapTo, and isReady updates it once per frame.
     */
    Camera camera;
    /**
     * Unit under the cursor, shown in a label at the top of the screen and checked by the skill
     * rules in keyAction; selectUnit sets it only while something is selected.
     */
    private static EntityRef pendingSelection;
    /**
     * The unit or group whose turn it is, picked in state 26 and restored by load; most state code
     * reaches its unit through getUnit or its group through getGroup.
     */
    static EntityRef selection;
    /**
     * Set by init and cleared by release; selectUnit and requestRepaint do nothing while it is
     * null.
     */
    private static GameStateBattle instance;
    /**
     * Geometry of the deploy window: the box is anchored at cursorMin and grows through the four
     * cursorOffsets sizes, the last of which equals cursorMax, the size drawn while the party list
     * is open.
     */
    private Point cursorMin;
    private Point cursorMax;
    private Point[] cursorOffsets;
    /**
     * Current battle state, changed by setState, init and load; isReady, keyAction, draw and tick
     * all switch on it.
     */
    int state;
    private Rect targetRect;
    /**
     * State entered once the level-up scan of state 16 finds nothing left: 27 when set by state
     * 13, and 23 or 28 when set after an attack in states 29 and 30.
     */
    private int nextState;
    /**
     * Frames counted in state 19 before the group's order moves on; setState(19) starts it at 0
     * when the game is paused and at 2 otherwise.
     */
    private int waitCounter;
    /**
     * Set by requestRepaint; while true, draw repaints the bottom info panel each frame.
     */
    private static boolean needsRepaint;
    /**
     * Height of the target preview label drawn at the top of the screen.
     */
    private static int panelWidth = 31;
    /**
     * Icon strip from entry 1003, cut into 13 by 13 cells stacked vertically, so icon n starts at
     * y = n * 13; shared by all instances, loaded on demand and dropped by release.
     */
    private static Clip icons = null;
    /**
     * Slide direction for tile effect types 4 to 7, set to the type minus 4, so type 6 slides in
     * direction 2.
     */
    private int attackType;

    /**
     * Only allocates geometry; the battle itself is set up by init. The icon strip is loaded only
     * when the static reference is empty and reused otherwise.
     */
    public GameStateBattle()
    {
        cursorPos = new Point( 0, 0 );
        scrollPos = new Point( 0, 0 );
        viewPos = new Point( 0, 0 );
        panelRect = new Rect();
        targetRect = new Rect();
        cursorMin = new Point( 11, 14 );
        cursorMax = new Point( 163, 94 );
        cursorOffsets = (new Point[] {
            new Point( 43, 20 ), new Point( 103, 30 ), new Point( 143, 70 ), new Point( 163, 94 )
        });
        if( icons == null )
            icons = UiRenderer.loadEntryImage(1003);
    }

    /**
     * Records which unit to preview and then asks for a panel repaint; nothing happens before init
     * or after release.
     */
    static void selectUnit(Unit unit)
    {
        if( instance == null )
            return;
        pendingSelection = null;
        // Passing null, or calling while nothing is selected, clears the preview, and a unit whose
        // id is 63 is never previewed.
        if( unit != null && selection != null && unit.id != 63 )
        {
            pendingSelection = new EntityRef();
            pendingSelection.set(unit);
        }
        requestRepaint();
    }

    static void requestRepaint()
    {
        if( instance != null )
            needsRepaint = true;
    }

    /**
     * Scrolls the tile map, then moves every registered entity by the negated shift the map
     * recorded, so entities keep their place on the ground; with a recorded shiftX of 16 and
     * shiftY of 0 each entity moves by -16 and 0. A zero shift skips the loop.
     */
    static void shiftMap(int dx, int dy)
    {
        TileMapManager.instance.scrollBy(dx, dy);
        int camX = -TileMapManager.state.shiftX;
        int camY = -TileMapManager.state.shiftY;
        if( camX != 0 || camY != 0 )
        {
            ObjectList entities = EntityRegistry.instance;
            int count = entities.size();
            for( int i = 0; i < count; i++ )
            {
                Actor entity = (Actor)entities.getAt(i);
                entity.shift(camX, camY);
            }
        }
    }

    /**
     * Resets all per-battle state; it must run before isReady, draw, load or any script opcode,
     * since those use the lists, camera, messages and static instance created here.
     */
    final void init()
    {
        sceneType = 2;
        battleUi = null;
        battleUi = new Body();
        battleUi.load(5900, true);
        pendingSelection = null;
        // A popup left from an earlier battle is disposed before the field is dropped.
        if( dialog != null )
            dialog.dispose();
        dialog = null;
        selection = null;
        triggerQueue = new ObjectList();
        // The static instance is set before start() and the text reads below, so static helpers
        // called meanwhile already see this scene.
        instance = this;
        playerPath = new ObjectList();
        playerPath.mode = 2;
        triggerList = new ObjectList();
        triggerList.mode = 1;
        GameCanvas.instance.setAnimationSpeed(0);
        menuHandler = new CommandMenu();
        camera = new Camera(8);
        // Start state: isReady turns it into 2 and then 7, which opens the deploy window or goes
        // straight to state 1 when there is nothing to deploy. start() below has no case for it
        // and does nothing.
        state = 16646149;
        panelRect.left = 0;
        panelRect.top = TileMapManager.state.viewHeight;
        panelRect.right = GameCanvas.screenWidth;
        panelRect.bottom = GameCanvas.screenHeight;
        scrollPos.x = 0;
        scrollPos.y = (short)TileMapManager.state.viewHeight;
        viewPos.x = (short)GameCanvas.screenWidth;
        viewPos.y = (short)TileMapManager.state.viewHeight;
        needsRepaint = true;
        start();
        int stageNum = Script.instance.stageId - 9300;
        // stages 14..19 are rotated by three within their block
        if( 14 <= stageNum && stageNum <= 19 )
        {
            // Example: stage 9315 gives 15, offset 1, (1 + 3) % 6 = 4, stored as 18; stage 9319
            // gives 19, offset 5, 8 % 6 = 2, stored as 16. Numbers outside 14 to 19 are stored
            // unchanged.
            int offset = stageNum - 14;
            offset = (offset + 3) % 6;
            stageNum = offset + 14;
        }
        // The turn counter and the panel's unit maximum restart with each battle.
        App.session.stage = stageNum;
        App.session.turn = 0;
        maxCount = 0;
        GameData.getText(280);
        hasAttacked = false;
        winMessage = GameData.getText( 281 );
        loseMessage = GameData.getText( 281 );
    }

    /**
     * Tears the battle down in a fixed order: statics first, so the static helpers stop acting,
     * then the selection, party, turn list, registry, menus and art. Party members stay alive for
     * the next scene; every other actor is released.
     */
    final void release()
    {
        instance = null;
        loseMessage = null;
        winMessage = null;
        App.pending = null;
        BaseScene.releaseShared();
        // The selected unit's pending action is cancelled before the reference is dropped.
        if( selection != null )
        {
            Unit unit = selection.getUnit();
            if( unit != null )
                unit.cancel();
        }
        selection = null;
        // Party units standing on the map are unassigned first, before the registry is emptied
        // below.
        ObjectList members = Party.instance.members;
        for( int i = 0; i < members.size(); i++ )
        {
            Unit member = (Unit)members.getAt(i);
            if( EntityRegistry.instance.find(member) != null )
                Party.instance.removeEntry(member);
        }

        // Units of the turn list that have left the registry (a beaten enemy) are disposed here;
        // the party's are kept, as in the registry below.
        for( int count = ItemList.instance.size(); count-- > 0; )
        {
            Actor item = (Actor)ItemList.instance.getAt(count);
            if( EntityRegistry.instance.indexOfFrom(item, 0) == -1 && !Party.instance.contains(item) && item != null )
                item.release();
            // Each entry is removed from the list whether or not it was released.
            ItemList.instance.removeAt(count);
        }
        ItemList.instance.clear();

        // The registry is emptied from its end; actors that belong to the party survive, all
        // others are released.
        for( int count = EntityRegistry.instance.size(); count-- > 0; )
        {
            Actor entity = (Actor)EntityRegistry.instance.getAt(count);
            if( !Party.instance.contains(entity) && entity != null )
                entity.release();
            EntityRegistry.instance.removeAt(count);
        }

        Party.instance.resetMembers();
        camera = null;
        // The shared current menu is closed only if this scene had a menu.
        if( menuHandler != null )
        {
            if( CommandMenu.current != null )
                CommandMenu.current.close();
            CommandMenu.current = null;
        }
        menuHandler = null;
        triggerList = null;
        playerPath = null;
        triggerQueue = null;
        pendingSelection = null;
        if( dialog != null )
            dialog.dispose();
        dialog = null;
        selection = null;
        if( battleUi != null )
            battleUi.release();
        battleUi = null;
        // Runs the leaving actions of the current state with selection already cleared, so the
        // branches that need a focused unit do nothing and the camera, already null, is not
        // touched.
        updateCursorState();
        icons = null;
        if( Body.current != null )
            Body.current.stop();
        GameCanvas.unloadImages();
    }

    /**
     * Makes actor the turn's selection, or clears it on null, and asks for a panel repaint. Unlike
     * selectUnit it also changes the selection before init.
     */
    private static void selectEntity(Actor actor)
    {
        selection = null;
        if( actor != null )
        {
            selection = new EntityRef();
            selection.set(actor);
        }
        requestRepaint();
    }

    /**
     * Returns true only when it opened a level-up dialog for the unit or for the unit it is linked
     * to; null units and units with a non-zero status never level. Experience of 100 or more opens
     * the dialog, while a unit at max level is held at exactly 100 instead.
     */
    private boolean checkLevelUp(Unit unit)
    {
        if( unit == null || unit.getStatus() != 0 )
            return false;
        EntityRef fuse = unit.link;
        if( fuse != null )
        {
            // experience of a linked unit goes to its source
            Unit source = fuse.getUnit();
            // Example: a linked unit with 30 experience and a source with 80 leave the source at
            // 110 and the linked unit at 0, and the source is then checked.
            source.stats.experience += unit.stats.experience;
            unit.stats.experience = 0;
            unit = source;
        }
        if( unit.alive && unit.stats.experience >= 100 )
        {
            if( unit.maxLevel )
            {
                unit.stats.experience = 100;
                return false;
            }
            // Tiles are redrawn before the dialog opens over the map.
            TileMapManager.instance.redrawTiles();
            LevelUpDialog levelDlg = new LevelUpDialog(unit, this);
            open(levelDlg);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Opens every prize chest orthogonally next to the given cell and pays its content into the
     * bag; returns true after showing a message when something was collected. When several chests
     * open in one call, only the last chest's message is shown.
     */
    private boolean collectItems(Unit hero, int mapX, int mapY)
    {
        Point pos = new Point(0, 0);
        Point[] corners = hero.shape();
        String result = "";
        // Actors with more than two shape corners never collect.
        if( corners.length > 2 )
            return false;
        SkillBook book = StatUpdater.getState(hero);
        // Skill 63 is looked up once, before the loop, and applies to every chest.
        boolean hasKeySkill = book.findById(63) != null;
        int count = EntityRegistry.instance.size();
        // Scans the registry from its last entry down to index 0; only actors of kind 0 are
        // treated as chests.
        do
        {
            if( count-- <= 0 )
                break;
            Actor actor = (Actor)EntityRegistry.instance.getAt(count);
            Prop chest = null;
            if( actor.kind == 0 )
                chest = (Prop)actor;
            if( chest == null || !chest.unopened )
                continue;

            boolean isValidPickup = false;
            switch( chest.id )
            {
            default:
                break;

            case 65:
                isValidPickup = true;
                break;

            // Chest id 66 needs the hero to have skill 63, id 65 always opens, and every other
            // id is skipped.
            case 66:
                isValidPickup = hasKeySkill;
                break;
            }
            if( !isValidPickup )
                continue;
            pos = chest.getPosition(pos);
            // Adjacency test: same column and one row away, or same row and one column away. For a
            // hero at (5,5) chests at (5,4), (5,6), (4,5) and (6,5) count; one at (6,6) or on
            // (5,5) itself does not.
            if( pos.x != mapX || NumUtil.abs(pos.y - mapY) != 1 )
            {
                if( pos.y != mapY || NumUtil.abs(pos.x - mapX) != 1 )
                    continue;
            }
            Item reward = chest.content;
            // Reward kind 140 is paid through addGold as its price times count, so a count of 3 at
            // a unit price of 50 adds 150. Every other kind goes through addItem.
            if( reward.id == 140 )
            {
                Bag.instance.addGold(reward.getPrice() * reward.count);
                // The message shows the total gold paid, not the unit price.
                result = new StringBuffer("\u83B7\u5F97\u4E86\n[").append(reward.getPrice() * reward.count).append("\u91D1]").toString();
            } else
            {
                StringBuf itemName = reward.getName();
                Bag.instance.addItem( reward.toItem() );
                result = new StringBuffer("\u83B7\u5F97\u4E86").append( reward.count ).append("\u4E2A\n[").append(itemName.text).append("]").toString();
            }
            // The chest switches to action 1 and is marked opened, so later calls skip it.
            chest.setAction(1);
            chest.unopened = false;
        } while( true );
        if( result.length() > 0 )
        {
            open(new StringBuf(result));
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Decides whether a trigger of this phase could fire now. With no trigger of the phase in the
     * list it returns false at once. Phases 2 and 3 ignore the other arguments and test the living
     * units on the map; every other phase asks each trigger's matches.
     */
    private boolean matchTrigger(int phase, int triggerId, int eventCode, int eventParam)
    {
        boolean hasPhase = false;
        for( int i = 0; i < triggerList.size(); i++ )
        {
            Trigger entry = (Trigger)triggerList.getAt(i);
            if( entry.condition != phase )
                continue;
            hasPhase = true;
            break;
        }

        if( !hasPhase )
            return false;
        switch( phase )
        {
        default:
            for( int i = 0; i < triggerList.size(); i++ )
            {
                Trigger gate = (Trigger)triggerList.getAt(i);
                if( gate.matches(phase, triggerId, eventCode, eventParam) )
                    return true;
            }

            break;

        // Phase 3 is false as soon as one living unit is an enemy of faction 1 and not lost to it;
        // phase 2 is false as soon as one living unit is lost to faction 1. Otherwise the map
        // check passes, also when no unit is alive.
        case 2:
        case 3:
            int count = EntityRegistry.instance.size();
            do
            {
                if( count-- <= 0 )
                    break;
                Actor actor = (Actor)EntityRegistry.instance.getAt(count);
                Actor target = actor.getUnit();
                if( target == null || !target.alive )
                    continue;
                if( phase == 3 )
                {
                    if( target.isEnemyOf(1) && !target.isLostTo(1) )
                        return false;
                    continue;
                }
                if( phase == 2 && target.isLostTo(1) )
                    return false;
            } while( true );
            return true;
        }
        return false;
    }

    /**
     * Acts on the first trigger in list order whose matches accepts the arguments and returns
     * true, or returns false when none does. The trigger is removed before its action runs and the
     * loop ends right away, so the removal cannot skip an entry.
     */
    private boolean fireTrigger(int phase, int triggerId, int eventCode, int eventParam)
    {
        for( int i = 0; i < triggerList.size(); i++ )
        {
            Trigger entry = (Trigger)triggerList.getAt(i);
            boolean matched = entry.matches(phase, triggerId, eventCode, eventParam);
            if( !matched )
                continue;
            triggerList.remove(entry);
            int action = entry.action;
            int scriptId = entry.fileId;
            int scriptClass = entry.classId;
            int scriptFunc = entry.methodId;
            System.out.println(new StringBuffer().append("GameStateBattle.onTrigger()  triggerAction : ").append(action).toString());
            // Action 1 enters state 16646150, action 2 state 39, and action 0 runs the stored
            // script file and method; classId is stored but not passed on. A trigger with any
            // other action is still removed and reported as fired.
            switch( action )
            {
            default:
                break;

            case 1:
                setState(16646150);
                break;

            case 2:
                setState(39);
                break;

            case 0:
                System.out.println(new StringBuffer().append("GameStateBattle.doTriggerAction() FILE ").append(scriptId).append(" CLASS ").append(scriptClass).append(" method ").append(scriptFunc).toString());
                Script.instance.runScript(scriptId, scriptFunc);
                break;
            }
            return true;
        }

        return false;
    }

    /**
     * Fires only when matchTrigger and then fireTrigger both accept; for phases 2 and 3 the map
     * check must pass and a stored trigger must still match the arguments.
     */
    private boolean checkAndFire(int phase, int triggerId, int eventCode, int eventParam)
    {
        boolean matched = matchTrigger(phase, triggerId, eventCode, eventParam);
        System.out.println(new StringBuffer().append("GameStateBattle.checkAndActionTrigger()  trg_f : ").append(matched).toString());
        if( matched )
            return fireTrigger(phase, triggerId, eventCode, eventParam);
        else
            return false;
    }

    /**
     * Leaving actions of the current state, run by setState before the state field changes and by
     * release: 4 and 27 mark the scene changed, 12, 32 and 35 move the camera to the focused unit,
     * 21 and 24 apply and then clear the target marks, and 41 and 16646152 remove and dispose the
     * popup.
     */
    private void updateCursorState()
    {
        Point newPos = new Point(0, 0);
        Unit focused = null;
        if( selection != null )
            focused = selection.getUnit();
        switch( state )
        {
        default:
            break;

        case 4:
        case 27:
            changed = true;
            break;

        case 10:
            break;

        case 12:
        case 32:
        case 35:
            if( focused != null )
            {
                newPos = focused.getPosition(newPos);
                camera.moveToPoint(newPos);
            }
            break;

        case 21:
        case 24:
            if( focused != null )
            {
                // The target chosen during targeting is marked before the marks are cleared.
                BattleLogic.markTarget(focused, cursorPos, focused.targetIndex);
                BattleLogic.clearMarks(focused);
            }
            changed = true;
            break;

        case 41:
        case 16646152:
            Task.remove(dialog);
            if( dialog != null )
                dialog.dispose();
            dialog = null;
            changed = true;
            break;
        }
    }

    /**
     * Returns false only from state 4 when an info panel is shown instead of the party list; every
     * other path returns true, including when an entry action chains into another setState whose
     * result is ignored. Nested calls overwrite the state field, so the closing setHighlightMode
     * uses the last state reached; state 15 returns before it when chests were collected.
     */
    private boolean setState(int newState)
    {
        Point newPos = new Point(0, 0);
        Unit actor = null;
        updateCursorState();
        if( selection != null )
            actor = selection.getUnit();
        System.out.println(new StringBuffer().append("GameStateBattle.setState() _1 state : ").append(newState).toString());
        // targetMode is set before any entry action, so the cursor code run by those actions
        // already sees the mode of the state being entered.
        switch( newState )
        {
        default:
            targetMode = false;
            break;

        case 3:
        case 18:
        case 21:
        case 22:
        case 23:
        case 24:
            targetMode = true;
            break;
        }
        state = newState;
        switch( state )
        {
        default:
            break;

        case 0:
            step = 0;
            break;

        // State 1 passes through 26 first, so the turn loop is armed before the script resumes.
        case 1:
            changed = true;
            setState(26);
            Script.instance.resume();
            Party.instance.clearSelection();
            break;

        case 4:
        {
            System.out.println(new StringBuffer().append("This is Orion \u53EF\u9009\u62E9\u4EBA\u7269\u7684\u4E2A\u6570\uFF1A =====  ").append(Party.instance.members.size()).toString());
            boolean found = false;
            // The enumerator is shared by all units, so each free cell is counted once: with two
            // unplaced units and one free cell, the first sets found and the second runs out of
            // cells.
            Enumerator cells = playerPath.iterator();
            // is there any unplaced unit that still fits on a free deploy cell
nextUnit:
            for( int i = 0; !Party.instance.isLineUpFull() && i < Party.instance.members.size(); i++ )
            {
                Unit unit = (Unit)Party.instance.members.getAt(i);
                if( !unit.hidden && !unit.broken && EntityRegistry.instance.find(unit) == null )
                {
                    Point point;
                    do
                    {
                        if( !cells.hasNext() )
                            continue nextUnit;
                        point = (Point)cells.next();
                    } while( EntityRegistry.instance.objectAt(point.x, point.y) != null );
                    found = true;
                }
            }
            // The result is reset before any panel opens; start() reads it when the scene resumes
            // in state 4.
            InfoPanel.result = 1;
            // The state field is already 4 when these returns happen; only the highlight update is
            // skipped.
            if( !found && !Party.instance.isLineUpFull() )
            {
                System.out.println("GameStateBattle.setState() BATTLESTATE_ASSIGN_SELECT_UNIT 1");
                InfoPanel info = new InfoPanel();
                info.setup(Messages.instance.noSpaceText, Messages.instance.captionText, 0);
                open(info);
                return false;
            }
            if( Party.instance.isLineUpFull() )
            {
                System.out.println("GameStateBattle.setState() BATTLESTATE_ASSIGN_SELECT_UNIT 2");
                InfoPanel info = new InfoPanel();
                info.setup(Messages.instance.fullText, Messages.instance.captionText, 0);
                open(info);
                return false;
            }
            System.out.println("GameStateBattle.setState() BATTLESTATE_ASSIGN_SELECT_UNIT 3");
            Party.instance.advanceCursor();
            break;
        }

        case 5:
            step = 0;
            break;

        case 6:
            step = 0;
            break;

        case 7:
            Party.instance.clearSelection();
            Party.instance.setBounds(cursorMin.x, cursorMin.y, cursorMax.x, cursorMax.y);
            // With no deploy cells, or no active party member, deployment is skipped and the
            // battle starts through state 1; otherwise the camera heads for the first cell and the
            // window opens through state 5.
            if( playerPath.isEmpty() || Party.instance.noneActive() )
            {
                setState(1);
            } else
            {
                Point origin = (Point)playerPath.getAt(0);
                camera.startMove(origin.x, origin.y);
                setState(5);
            }
            break;

        case 13:
            nextState = 27;
            // Every image slot for ids 1 to 1999 is dropped before the level-up scan of state 16,
            // which then continues with state 27.
            for( int i = 1; i < 2000; i++ )
            {
                int imageIdx = ByteCodec.slotOf(i);
                if( imageIdx >= 0 )
                    GameCanvas.images[imageIdx] = null;
            }

            setState(16);
            break;

        case 14:
            BattleLogic.instance.setAction(actor, 31);
            setState(22);
            break;

        case 15:
            if( actor != null && actor.faction == 1 )
            {
                newPos = actor.getPosition(new Point(0, 0));
                if( collectItems(actor, newPos.x, newPos.y) )
                    return true;
            }
            break;

        case 19:
        {
            // A group's turn starts: its order becomes 1 and waitCounter decides how many frames
            // pass before state 20. When paused the camera snaps to the group and isReady counts
            // 1, 2, 3; otherwise the counter starts at 2 and the next frame already moves on.
            UnitGroup group = selection.getGroup();
            group.turnState = 3;
            group.getLeader();
            group.setOrder(1);
            newPos = group.getPosition(newPos);
            waitCounter = 0;
            if( GameSaveManager.paused )
                camera.snapTo(newPos.x, newPos.y);
            else
                waitCounter = 2;
            break;
        }

        case 20:
        {
            UnitGroup operable = selection.getGroup();
            operable.setOrder(2);
            break;
        }

        case 21:
            BattleLogic.instance.openTargeting(actor, this);
            break;

        case 22:
            BattleLogic.instance.setAction(actor, 30);
            break;

        case 23:
            // A unit that cannot move skips the move cursor and ends its action through 28.
            if( BattleLogic.canMove(actor) )
            {
                BattleLogic.instance.showMoveRange(actor);
                cursorPos = actor.getPosition(cursorPos);
                updateCursorIcon();
                TileMapManager.instance.redrawTiles();
            } else
            {
                setState(28);
            }
            break;

        case 24:
            BattleLogic.instance.setAction(actor, 32);
            initAttackCursor();
            BattleLogic.showTargets(actor, cursorPos, actor.targetIndex);
            break;

        case 25:
            open(menuHandler);
            break;

        case 28:
            // 28 sets action 22 and passes to 15, which may collect chests before isReady picks 27
            // or 38.
            BattleLogic.instance.setAction(actor, 22);
            setState(15);
            break;

        case 29:
            System.out.println("This is Orion' QQQQQQQQQQQQQQQQQQQQQQQQQ");
            BattleLogic.instance.setAction(actor, 28);
            break;

        case 30:
            BattleLogic.instance.setAction(actor, 20);
            break;

        case 31:
            BattleLogic.instance.prepareMove(actor);
            setState(32);
            break;

        case 32:
        case 35:
            BattleLogic.instance.setAction(actor, 18);
            break;

        case 34:
            // A unit that has finished or has status 1 ends its turn with turnState 3 and action
            // 1, then waits in state 10; any other gets turnState 2 and action 29, and state 38
            // waits for its animation.
            if( actor.hasFinished() || actor.getStatus() == 1 )
            {
                System.out.println("GameStateBattle.setState() state 34 - 1");
                actor.turnState = 3;
                BattleLogic.instance.setAction(actor, 1);
                setState(10);
            } else
            {
                System.out.println("GameStateBattle.setState() state 34 - 2");
                actor.turnState = 2;
                BattleLogic.instance.setAction(actor, 29);
                setState(38);
            }
            break;

        case 37:
        {
            Point unitPos = actor.getPosition(newPos);
            camera.snapTo(unitPos.x, unitPos.y);
            break;
        }

        case 39:
        {
            // The running script jumps to its exit label and stops, then state 41 shows popup 1.
            Script script = Script.instance;
            if( script.currentScript != null )
                script.jumpTo(script.currentScript.header.exitLabel);
            Script.instance.stop();
            setState(41);
            break;
        }

        case 41:
            dialog = new PopupScene(1);
            Task.tasks.add(dialog);
            break;

        case 16646150:
        {
            // Only jumps the running script to its abort label; the state stays 16646150 until
            // something else changes it.
            Script script = Script.instance;
            if( script.currentScript != null )
                script.jumpTo(script.currentScript.header.abortLabel);
            break;
        }

        case 16646152:
            dialog = new PopupScene(0);
            Task.tasks.add(dialog);
            break;
        }
        TileGrid.instance.setHighlightMode(state);
        return true;
    }

    /**
     * Previews whatever unit stands on the cursor cell, or clears the preview when the cell has
     * none.
     */
    private void selectUnitAtCursor()
    {
        Unit unit = EntityRegistry.instance.unitAt(cursorPos);
        selectUnit(unit);
    }

    private void updateCursorIcon()
    {
        // Cursor 1 needs both bits 0x20 and 0x02 of the cell: a cell of 0x32 gives 1, while 0x20
        // or 0x02 alone gives 3.
        int tileInfo = TileGrid.instance.cellAt(cursorPos);
        if( (tileInfo & 0x22) == 34 )
            MapCursor.instance.setCursor(1);
        else
            MapCursor.instance.setCursor(3);
    }

    /**
     * Moves the cursor to the target findTarget offers from the current cell, stores the index it
     * returns in the unit's targetIndex for later markTarget and showTargets calls, previews the
     * unit there and starts a camera drag. Needs a selection with a unit.
     */
    final Point initAttackCursor()
    {
        System.out.println("GameStateBattle.Cursor_initAttackCursor() _s");
        Point startPos = new Point(0, 0);
        Unit focused = selection.getUnit();
        startPos.x = cursorPos.x;
        startPos.y = cursorPos.y;
        int arr[] = new int[1];
        arr[0] = 0;
        Point newPos = TileGrid.instance.findTarget(focused, startPos, arr);
        int initialPos = arr[0];
        cursorPos.x = newPos.x;
        cursorPos.y = newPos.y;
        focused.targetIndex = initialPos;
        updateCursorIcon();
        selectUnitAtCursor();
        TileGrid.instance.setHighlightMode(state);
        camera.startDrag(cursorPos.x, cursorPos.y);
        return cursorPos;
    }

    /**
     * The camera is aimed at the cursor cell as given.
     */
    private void moveCursorTo(Point position)
    {
        camera.startMove(position.x, position.y);
    }

    /**
     * The cursor stays inside the map: rows run from 0 to pixelHeight / 16 - 1, so on a 320 pixel
     * high map row 19 is the last and a further down press does nothing. Each accepted move
     * updates the preview, camera and cursor icon in that order.
     */
    private void moveCursorDown()
    {
        if( cursorPos.y + 1 < TileMapManager.state.pixelHeight / 16 )
        {
            cursorPos.y++;
            selectUnitAtCursor();
            moveCursorTo(cursorPos);
            updateCursorIcon();
        }
    }

    /**
     * Left stops at column 0.
     */
    private void moveCursorLeft()
    {
        if( cursorPos.x > 0 )
        {
            cursorPos.x--;
            selectUnitAtCursor();
            moveCursorTo(cursorPos);
            updateCursorIcon();
        }
    }

    /**
     * Right stops at the last column, pixelWidth / 16 - 1.
     */
    private void moveCursorRight()
    {
        if( cursorPos.x + 1 < TileMapManager.state.pixelWidth / 16 )
        {
            cursorPos.x++;
            selectUnitAtCursor();
            moveCursorTo(cursorPos);
            updateCursorIcon();
        }
    }

    /**
     * Up stops at row 0.
     */
    private void moveCursorUp()
    {
        if( cursorPos.y > 0 )
        {
            cursorPos.y--;
            selectUnitAtCursor();
            moveCursorTo(cursorPos);
            updateCursorIcon();
        }
    }

    /**
     * Confirms the cursor as the target: in range it marks the target and goes to 29 from state 21
     * or 30 from state 24; out of range it shows text 193 and the state stays.
     */
    private void selectAttackCursor()
    {
        System.out.println("GameStateBattle.Cursor_selectAttackCursor() _s");
        Unit actor = selection.getUnit();
        if( BattleLogic.instance.isInRange(actor, cursorPos) )
        {
            System.out.println("GameStateBattle.Cursor_selectAttackCursor() _1");
            BattleLogic.markTarget(actor, cursorPos, actor.targetIndex);
            if( state == 21 )
                setState(29);
            else
                setState(30);
        } else
        {
            StringBuf msg = GameData.getText(193);
            open(TextLabel.newSelected(msg));
        }
        System.out.println("GameStateBattle.Cursor_selectAttackCursor() _e");
    }

    /**
     * Paints one frame in layers: map tiles and highlights clipped to the map view, the deploy
     * path, the target marker, the entities above the bottom 49 pixels, state windows, the current
     * Body, the info panel when a repaint is due, the preview label or map name, then cutscene and
     * skip key.
     */
    final void draw()
    {
        Point screenPos = new Point(cursorPos.x, cursorPos.y);
        UiRenderer.clipTo(0, 0, TileMapManager.state.viewWidth, TileMapManager.state.viewHeight);
        TileMapManager.instance.renderTiles(0, 0, UiRenderer.screenWidth, UiRenderer.screenHeight);
        TileGrid.instance.drawHighlights();
        switch( state )
        {
        case 3:
            UiRenderer.drawSoftkeys(GameCanvas.getString(3412), null);
            // fall through
        case 4:
            TileGrid.dumpPath(playerPath);
            break;
        }
        Unit previewTarget = null;
        if( targetMode )
        {
            // The marker is two outlines, 19 and 15 pixels wide, around the cursor cell's view
            // position, with a filled 12 by 11 area inside.
            Point markerPos = TileMapManager.toViewPoint(screenPos, cursorPos);
            UiRenderer.setColor(0xFFFFFF);
            UiRenderer.drawRectOutline(GameCanvas.graphics, markerPos.x - 2, markerPos.y - 2, 19, 19);
            UiRenderer.drawRectOutline(GameCanvas.graphics, markerPos.x, markerPos.y, 15, 15);
            UiRenderer.fillScreenRect(markerPos.x + 2, markerPos.y + 2, 12, 11);
            if( pendingSelection != null )
                previewTarget = pendingSelection.getUnit();
        }
        UiRenderer.setClipRect(GameCanvas.graphics, 0, 0, UiRenderer.screenWidth, UiRenderer.screenHeight - 49);
        // The previewed unit is handed to the entity draw only in target mode.
        EntityRegistry.instance.draw(previewTarget);
        UiRenderer.setClipRect(GameCanvas.graphics, 0, 0, UiRenderer.screenWidth, UiRenderer.screenHeight);
showInfo:
        {
            // A selected unit that belongs to a group ends the whole frame here. In states 10, 18
            // and 34 nothing is added; 22 draws the overlay and 21, 23, 24 and 25 the softkeys.
            // These states then draw the map cursor unless the unit is faction 1, while any other
            // state leaves the block early.
            if( selection != null )
            {
                Actor selected = selection.getUnit();
                if( selected != null && selected.getGroup() != null )
                    return;
                switch( state )
                {
                case 10:
                case 18:
                case 34:
                    break;

                case 22:
                    drawOverlay();
                    // fall through
                case 21:
                case 23:
                case 24:
                case 25:
                    if( state != 22 )
                        UiRenderer.drawSoftkeys(GameCanvas.getString(3412), null);
                    break;

                default:
                    break showInfo;
                }
                if( selected.faction != 1 )
                    MapCursor.instance.draw();
            }
        }
        switch( state )
        {
        case 0:
            // Closing walks cursorOffsets backwards: step 0 draws the last size (163,94) and step
            // 3 the first (43,20). update leaves state 0 once step reaches 4.
            WindowPainter.drawBox(cursorMin.x, cursorMin.y, cursorOffsets[cursorOffsets.length - 1 - step].x, cursorOffsets[cursorOffsets.length - 1 - step].y);
            break;

        // States 4 and 6 show the full-size box with the party list; 6 draws a limited list driven
        // by step.
        case 4:
            WindowPainter.drawBox(cursorMin.x, cursorMin.y, cursorMax.x, cursorMax.y);
            Party.instance.render(step);
            break;

        case 5:
            // Opening walks the sizes forwards; update moves on to state 6 once step reaches 4.
            WindowPainter.drawBox(cursorMin.x, cursorMin.y, cursorOffsets[step].x, cursorOffsets[step].y);
            break;

        case 6:
            WindowPainter.drawBox(cursorMin.x, cursorMin.y, cursorMax.x, cursorMax.y);
            Party.instance.renderLimited(step);
            break;

        // The popup states draw their dialog over the map.
        case 41:
        case 16646152:
            dialog.draw();
            break;
        }
        if( Body.current != null )
        {
            UiRenderer.setClipRect(GameCanvas.graphics, 0, 0, UiRenderer.screenWidth, UiRenderer.screenHeight - 49);
            Body.current.draw();
            UiRenderer.setClipRect(GameCanvas.graphics, 0, 0, UiRenderer.screenWidth, UiRenderer.screenHeight);
        }
        // The panel is redrawn on request, on a scene change and every frame in the deploy states
        // 3 and 4.
        if( needsRepaint || changed || state == 3 || state == 4 )
        {
            Unit focused = null;
            Rect infoRect = new Rect();
            // While a script runs the panel shows no unit; for a group selection it shows the
            // group's leader.
            if( selection != null && Script.instance.isIdle() )
            {
                focused = selection.getUnit();
                if( focused == null )
                {
                    UnitGroup group = selection.getGroup();
                    if( group != null )
                        focused = group.getLeader();
                }
            }
            ClipState oldClip = Clip.setBlend(0, 100);
            Rect oldRect = UiRenderer.clipTo(panelRect);
            UiRenderer.setColor(UiRenderer.packRgb(14, 54, 97));
            UiRenderer.drawLine(GameCanvas.graphics, panelRect.left, panelRect.top, panelRect.right - 1, panelRect.top);
            UiRenderer.setColor(UiRenderer.packRgb(0, 20, 40));
            UiRenderer.drawLine(GameCanvas.graphics, panelRect.left, panelRect.bottom - 1, panelRect.right - 1, panelRect.bottom - 1);
            int outline;
            int fill;
            // Panel fill by side: faction 1 (0,33,100), allies of faction 1 (33,100,33), faction 0
            // (120,120,120), any other (120,33,0), and (100,100,100) with no unit; the outline is
            // black in every case.
            if( focused != null )
            {
                if( focused.faction == 1 )
                {
                    outline = UiRenderer.packRgb(0, 0, 0);
                    fill = UiRenderer.packRgb(0, 33, 100);
                } else
                if( focused.isAllyOf(1) )
                {
                    outline = UiRenderer.packRgb(0, 0, 0);
                    fill = UiRenderer.packRgb(33, 100, 33);
                } else
                if( focused.faction == 0 )
                {
                    outline = UiRenderer.packRgb(0, 0, 0);
                    fill = UiRenderer.packRgb(120, 120, 120);
                } else
                {
                    outline = UiRenderer.packRgb(0, 0, 0);
                    fill = UiRenderer.packRgb(120, 33, 0);
                }
            } else
            {
                outline = UiRenderer.packRgb(0, 0, 0);
                fill = UiRenderer.packRgb(100, 100, 100);
            }
            Clip.paint(GameCanvas.graphics, panelRect.left, panelRect.top + 1, panelRect.right - panelRect.left, (panelRect.bottom - panelRect.top) - 2, outline, fill, 1);
            // Portrait frame: 32 by 32 pixels, 2 in from the panel's left and 10 down from its
            // top, with a two-tone border and a lighter corner mark.
            infoRect.left = panelRect.left + 2;
            infoRect.top = panelRect.top + 3 + 7;
            infoRect.right = infoRect.left + 32;
            infoRect.bottom = infoRect.top + 32;
            UiRenderer.setRgb(166, 143, 124);
            UiRenderer.drawRectOutline(GameCanvas.graphics, infoRect.left, infoRect.top, (infoRect.right - infoRect.left) - 1, (infoRect.bottom - infoRect.top) - 1);
            UiRenderer.setRgb(57, 55, 74);
            UiRenderer.drawRectOutline(GameCanvas.graphics, infoRect.left + 1, infoRect.top + 1, ((infoRect.right - infoRect.left) - 1) - 2, ((infoRect.bottom - infoRect.top) - 1) - 2);
            UiRenderer.setRgb(227, 210, 177);
            UiRenderer.drawLine(GameCanvas.graphics, infoRect.left, infoRect.top, infoRect.left + 2, infoRect.top);
            UiRenderer.drawLine(GameCanvas.graphics, infoRect.left, infoRect.top, infoRect.left, infoRect.top + 3);
            int hp;
            int maxHp;
            int mp;
            int maxMp;
            int exp;
            int expMax;
            // Without a unit every value is 0, so the gauges draw empty and the number pairs below
            // are skipped.
            if( focused != null )
            {
                hp = focused.stats.hp;
                maxHp = focused.stats.current.maxHp;
                mp = focused.stats.mp;
                maxMp = focused.stats.current.maxMp;
                exp = focused.stats.experience;
                expMax = 100;
                focused.draw(panelRect.left + 4, panelRect.top + 5 + 7);
            } else
            {
                hp = 0;
                maxHp = 0;
                mp = 0;
                maxMp = 0;
                exp = 0;
                expMax = 0;
            }
            // Experience is capped at the gauge maximum, so 130 of 100 draws as 100.
            if( exp > expMax )
                exp = expMax;
            battleUi.drawFrame(0, panelRect.left + 37, panelRect.top + 8);
            WindowPainter.drawGauge(0, panelRect.left + 36, panelRect.top + 4, ((panelRect.left + Clip.widthOf(panelRect)) - 36) - 49, 3, hp, maxHp);
            if( maxHp > 0 )
                UiRenderer.drawNumberPair(hp, maxHp, panelRect.right - 52, panelRect.top + 8, 1);
            battleUi.drawFrame(1, panelRect.left + 37, panelRect.top + 20 + 4);
            WindowPainter.drawGauge(1, panelRect.left + 36, panelRect.top + 16 + 4, ((panelRect.left + Clip.widthOf(panelRect)) - 36) - 49, 3, mp, maxMp);
            if( maxMp > 0 )
                UiRenderer.drawNumberPair(mp, maxMp, panelRect.right - 52, panelRect.top + 20 + 4, 1);
            battleUi.drawFrame(2, panelRect.left + 37, panelRect.top + 29 + 8);
            WindowPainter.drawGauge(2, panelRect.left + 52 + 6, panelRect.top + 31 + 6 + 4, ((panelRect.left + Clip.widthOf(panelRect)) - 52 - 49) - 6, 2, exp, expMax);
            battleUi.drawFrame(3, panelRect.right - 4, panelRect.top + 4);
            int clipX = panelRect.right - 3 - 42;
            int clipY = panelRect.top + 6;
            // First the icon for the unit's stats.state, then slots 1 and 2 at 14-pixel steps,
            // where -1 marks an empty slot; a state of 2 takes the strip cell starting at y 26.
            if( focused != null )
            {
                if( icons == null )
                    icons = UiRenderer.loadEntryImage(1003);
                icons.draw(clipX, clipY, 0, focused.stats.state * 13, 13, 13);
                for( int i = 1; i < 3; i++ )
                {
                    int item = focused.stats.slots[i];
                    if( item != -1 )
                        icons.draw(clipX + i * 14, clipY, 0, item * 13, 13, 13);
                }

            }
            battleUi.drawFrame(4, panelRect.right - 5, panelRect.top + 34);
            // Counts registry actors that have a unit and whose faction passes Unit.isFaction(1,
            // ...); maxCount keeps the highest count seen, so after two of five fall the pair
            // reads 3 and 5.
            int count = 0;
            ObjectList entities = EntityRegistry.instance;
            for( int i = entities.size(); i-- > 0; )
            {
                Actor unit = (Actor)entities.getAt(i);
                if( unit.getUnit() != null && Unit.isFaction(1, unit.faction) )
                    count++;
            }

            if( count > maxCount )
                maxCount = count;
            if( maxCount > 0 )
                UiRenderer.drawNumberPair(count, maxCount, panelRect.right - 2, panelRect.top + 36, 1);
            UiRenderer.clipTo(oldRect);
            Clip.restoreEffect(oldClip);
            // When purchaseCounts[0] is 0, a 240 by 20 band carries the win message with newlines
            // replaced by '\0', drawn at x 120.
            if( GameCanvas.dialog.purchaseCounts[0] == 0 )
            {
                int textW = 240;
                int textH = 20;
                int bgColor = UiRenderer.packRgb(83, 83, 151);
                WindowPainter.fillBand(GameCanvas.graphics, 0, textW, textH, bgColor, 1);
                int messageColor = 14737520;
                StringBuf winStr = new StringBuf( StringBuf.newStrBuf( winMessage ).text.replace( '\n', '\0' ) );
                UiRenderer.setColor(messageColor);
                Draw.instance.drawText( winStr.text, textW / 2, 2, textW, Draw.lineHeight(), 17 );
            }
        }
        Point infoPos = new Point(0, 0);
        UiRenderer.clipTo(0, 0, TileMapManager.state.viewWidth, TileMapManager.state.viewHeight);
        // Preview label: width is the name's width plus 8 plus 13 per active effect, at least 50,
        // centred on the screen. A 60-pixel name with two effects gives 94 pixels, so on a
        // 240-pixel screen it spans x 73 to 167.
        if( pendingSelection != null )
        {
            Unit target = pendingSelection.getUnit();
            if( target != null )
            {
                int centerX = GameCanvas.screenWidth / 2;
                int panY = 3;
                StringBuf nameLabel = target.getName();
                ClipState rectClip = Clip.setBlend(0, 0);
                int buffCount = EffectManager.countActiveSlots(target);
                int nameWidth = UiRenderer.stringWidth(nameLabel.text) + 8 + buffCount * 13;
                if( nameWidth < 50 )
                    nameWidth = 50;
                int labelX = centerX - nameWidth / 2;
                int right = labelX + nameWidth;
                UiRenderer.setColor(0);
                UiRenderer.drawRectOutline(GameCanvas.graphics, labelX, panY, nameWidth - 1, panelWidth - 1);
                UiRenderer.setColor(UiRenderer.packRgb(19, 47, 75));
                UiRenderer.drawRectOutline(GameCanvas.graphics, labelX + 1, 4, nameWidth - 3, panelWidth - 3);
                Clip.setBlend(1, 50);
                UiRenderer.drawAt(labelX + 2, 5, nameWidth - 4, 27, 0, 50);
                Clip.setBlend(0, 0);
                UiRenderer.setColor(UiRenderer.packRgb(210, 217, 135));
                int textX = labelX + 2 + 13 + 2;
                Draw.drawString(nameLabel, textX, 7, 4);
                int gaugeHp = target.stats.hp;
                int gaugeHpMax = target.stats.current.maxHp;
                int gaugeMp = target.stats.mp;
                int gaugeMpMax = target.stats.current.maxMp;
                // The gauge width leaves room for the extra effect icons: with the 94-pixel label
                // above, textX is labelX + 17 and barW = 94 - 17 - 4 - 13 = 60.
                int barW = right - textX - 2 - 2 - 13 * (buffCount - 1);
                System.out.println(new StringBuffer("This is Orion TMD buff====").append(EffectManager.instance.hasEffect(pendingSelection.getUnit(), 11)).toString());
                WindowPainter.drawGauge(0, textX, 28, barW, 1, gaugeHp, gaugeHpMax);
                WindowPainter.drawGauge(1, textX, 30, barW, 1, gaugeMp, gaugeMpMax);
                icons.draw(labelX + 2, 12, 0, target.stats.state * 13, 13, 13);
                int buffLeft = right - 2 - 13 * (buffCount - 1) - 1;
                for( int i = 1; i < 3; i++ )
                {
                    int item = target.stats.slots[i];
                    System.out.println(new StringBuffer("This is Orion target.stats.slots ==== ").append(target.stats.slots[EffectManager.findSlot(target, item)]).toString());
                    System.out.println(new StringBuffer("i===========").append(i).toString());
                    System.out.println(new StringBuffer("This is Orion Buff_indexOf===").append(EffectManager.findSlot(target, item)).toString());
                    if( item != -1 )
                    {
                        icons.draw(buffLeft, 8, 0, item * 13, 13, 13);
                        buffLeft += 13;
                    }
                }

                Clip.restoreEffect(rectClip);
                System.out.println(new StringBuffer("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@==").append(pendingSelection.getUnit().stats.slots[EffectManager.findSlot(pendingSelection.getUnit(), pendingSelection.getUnit().stats.slots[2])]).toString());
            }
        } else
        if( camera.blocked )
        {
            // Without a preview, the map name is shown while the camera reports blocked.
            StringBuf msg = new StringBuf(TileMapManager.state.mapName);
            WindowPainter.instance.drawLabel(GameCanvas.graphics, 5, -1, msg, 1);
        }
        UiRenderer.clipTo(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if( Cutscene.instance.isActive() )
            Cutscene.instance.draw();
        Script script = Script.instance;
        // The skip softkey appears whenever the script asks for it, whatever the state.
        if( script.showSkip )
            UiRenderer.drawSoftkeys(null, GameCanvas.getString(3411));
    }

    /**
     * Forces the panel to be repainted and draws the frame at once.
     */
    final void refresh()
    {
        requestRepaint();
        draw();
    }

    /**
     * The flag is set before the base handles the key, and the clip is reset to the full screen
     * afterwards.
     */
    final void keyPressed(int event)
    {
        if( selection != null )
        {
            Actor selected = selection.getUnit();
            if( selected != null && selected.faction == 1 )
                hasAttacked = true;
        }
        super.keyPressed(event);
        UiRenderer.clipTo(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Applies one key according to the state: -1, -2, -3 and -4 move the cursor or target up,
     * down, left and right, -5 and -7 have per-state meanings, and states 4, 41 and 16646152 also
     * react to other keys. States without a case ignore the key.
     */
    final void keyAction(int key)
    {
        ObjectList items = Party.instance.members;
        switch( state )
        {
        default:
            break;

        // Deploy placement: -7 returns to the party list without placing; -5 places the chosen
        // member, facing 1, only on a deploy cell that is empty and returns to the list. Every key
        // in this state ends with the camera snapped to the cursor.
        case 3:
            switch( key )
            {
            case -7:
                setState(4);
                break;

            case -5:
            {
                Enumerator cells = ObjectList.iterate(playerPath);
                Point point;
                // only a deploy cell accepts the unit
                do
                {
                    if( !cells.hasNext() )
                    {
                        // Confirming off the deploy cells does nothing but snap the camera.
                        camera.snapTo(cursorPos.x, cursorPos.y);
                        return;
                    }
                    point = (Point)cells.next();
                } while( !VectorMath.equalsVec(cursorPos, point) );
                if( EntityRegistry.instance.objectAt(cursorPos.x, cursorPos.y) == null )
                {
                    Actor item = (Actor)items.getAt(Party.instance.cursor);
                    Party.initMember(item, cursorPos);
                    item.setFacing(1);
                    setState(4);
                }
                break;
            }

            case -4:
                moveCursorRight();
                break;

            case -3:
                moveCursorLeft();
                break;

            case -2:
                moveCursorDown();
                break;

            case -1:
                moveCursorUp();
                break;
            }
            camera.snapTo(cursorPos.x, cursorPos.y);
            return;

        case 4:
            // When the list takes the key as a choice, an unplaced member puts the cursor on the
            // first free deploy cell, or on the last cell when all are taken, while a placed
            // member is unassigned through removeEntry and its cell becomes the cursor; both go to
            // placement in state 3.
            if( Party.instance.handleInput(key) )
            {
                int selectedIdx = Party.instance.cursor;
                Actor unit = (Actor)items.getAt(selectedIdx);
                if( EntityRegistry.instance.find(unit) == null )
                {
                    Enumerator cells = playerPath.iterator();
                    while( cells.hasNext() )
                    {
                        Point point = (Point)cells.next();
                        cursorPos.x = point.x;
                        cursorPos.y = point.y;
                        if( EntityRegistry.instance.objectAt(cursorPos.x, cursorPos.y) == null )
                            break;
                    }
                } else
                {
                    cursorPos = unit.getPosition(cursorPos);
                    Party.instance.removeEntry(unit);
                }
                setState(3);
                return;
            }
            if( key != -7 )
            {
                // Key 35 places every remaining visible, unbroken member on free deploy cells in
                // order until the line-up is full or the cells run out, then closes the window
                // through state 0.
                if( key == 35 )
                {
                    Enumerator cells = playerPath.iterator();
nextUnit:
                    for( int i = 0; !Party.instance.isLineUpFull() && i < items.size(); i++ )
                    {
                        Unit unit = (Unit)items.getAt(i);
                        if( !unit.hidden && !unit.broken && EntityRegistry.instance.find(unit) == null )
                        {
                            Point point;
                            do
                            {
                                if( !cells.hasNext() )
                                    continue nextUnit;
                                point = (Point)cells.next();
                            } while( EntityRegistry.instance.objectAt(point.x, point.y) != null );
                            Party.initMember(unit, point);
                        }
                    }
                    setState(0);
                    return;
                }
                // Key 42 starts the battle only when a member is active; otherwise text 194 is
                // shown.
                if( key == 42 )
                {
                    if( Party.instance.anyActive() )
                    {
                        setState(0);
                        return;
                    }
                    open(TextLabel.newSelected(GameData.getText(194)));
                    return;
                }
            }
            break;

        case 18:
        case 22:
        case 23:
            switch( key )
            {
            case -7:
                // In 23, -7 ends the unit's action through 28; in 18 and 22 it brings the cursor
                // back to the unit and reopens the menu.
                if( state == 23 )
                {
                    setState(28);
                    return;
                }
                cursorPos = selection.getUnit().getPosition(cursorPos);
                moveCursorTo(cursorPos);
                updateCursorIcon();
                setState(25);
                break;

            case -5:
                // State 18 ignores -5. On the unit's own cell a finished unit ends through 28 and
                // any other reopens the menu with its cursor at 0. Elsewhere a cell with bit 0x10
                // starts a move and waits in 35; a cell with bit 0x20 that the unit can target
                // goes to 31, except in state 23.
                if( state != 18 )
                {
                    Unit actor = selection.getUnit();
                    Point point = actor.getPosition(new Point(0, 0));
                    if( VectorMath.equalsVec(cursorPos, point) )
                    {
                        if( actor.hasFinished() )
                        {
                            setState(28);
                            return;
                        }
                        setState(25);
                        menuHandler.cursor = 0;
                    } else
                    {
                        int tileType = TileGrid.instance.cellAt(cursorPos);
                        if( (tileType & 0x10) != 0 )
                        {
                            BattleLogic.instance.moveTo(actor, cursorPos);
                            setState(35);
                            return;
                        }
                        if( state != 23 && (tileType & 0x20) != 0 && actor.canTarget(cursorPos) )
                            setState(31);
                    }
                }
                return;

            case -4:
                moveCursorRight();
                return;

            case -3:
                moveCursorLeft();
                return;

            case -2:
                moveCursorDown();
                return;

            case -1:
                moveCursorUp();
                return;
            }
            return;

        case 21:
        case 24:
            switch( key )
            {
            default:
                break;

            case -7:
                // -7 returns to the menu; leaving state 21 also calls select(7) on it.
                if( state == 21 )
                {
                    setState(25);
                    menuHandler.select(7);
                    return;
                }
                setState(25);
                break;

            case -5:
            {
                System.out.println("\u5C3C\u739B~~~~~~~~~~~~~~~~~~~~~~");
                Unit actor = selection.getUnit();
                PrintStream out = System.out;
                StringBuffer buffer = new StringBuffer("This is Orion unit_ID==");
                out.println(buffer.append(actor.id).toString());
                // Some skills check the previewed target first: a refused target shows text 182
                // and a missing one text 193. Skills 132 to 134 need a target at 0 HP, 121 one
                // below full MP, 113, 122 and 123 one below full HP, and 116 to 119 one whose
                // looked-up effect slot holds 11, 9, 7 or 5 in that order. Any other skill
                // confirms directly.
                if( actor.skill.id == 132 || actor.skill.id == 133 || actor.skill.id == 134 )
                {
                    if( pendingSelection == null || pendingSelection.getUnit() == null )
                    {
                        open(TextLabel.newSelected(GameData.getText(193)));
                        return;
                    }
                    if( pendingSelection.getUnit().stats.hp > 0 )
                        open(new StringBuf( GameData.getText(182).text ));
                    else
                        selectAttackCursor();
                } else
                if( actor.skill.id == 121 )
                {
                    if( pendingSelection == null )
                    {
                        open(TextLabel.newSelected(GameData.getText(193)));
                        return;
                    }
                    if( pendingSelection.getUnit().stats.mp >= pendingSelection.getUnit().stats.current.maxMp )
                    {
                        StringBuf msg = GameData.getText(182);
                        open(new StringBuf( msg.text ));
                    } else
                    {
                        selectAttackCursor();
                    }
                } else
                if( actor.skill.id == 113 || actor.skill.id == 122 || actor.skill.id == 123 )
                {
                    if( pendingSelection == null )
                    {
                        open(TextLabel.newSelected(GameData.getText(193)));
                        return;
                    }
                    if( pendingSelection.getUnit().stats.hp >= pendingSelection.getUnit().stats.current.maxHp )
                    {
                        StringBuf msg = GameData.getText(182);
                        open(new StringBuf( msg.text ));
                    } else
                    {
                        selectAttackCursor();
                    }
                } else
                if( actor.skill.id == 116 )
                {
                    if( pendingSelection == null )
                    {
                        open(TextLabel.newSelected(GameData.getText(193)));
                        return;
                    }
                    if( pendingSelection.getUnit().stats.slots[EffectManager.findSlot(pendingSelection.getUnit(), pendingSelection.getUnit().stats.slots[2])] != 11 )
                    {
                        StringBuf msg = GameData.getText(182);
                        open(new StringBuf( msg.text ));
                    } else
                    {
                        selectAttackCursor();
                    }
                } else
                if( actor.skill.id == 117 )
                {
                    if( pendingSelection == null )
                    {
                        open(TextLabel.newSelected(GameData.getText(193)));
                        return;
                    }
                    if( pendingSelection.getUnit().stats.slots[EffectManager.findSlot(pendingSelection.getUnit(), pendingSelection.getUnit().stats.slots[2])] != 9 )
                    {
                        StringBuf msg = GameData.getText(182);
                        open(new StringBuf( msg.text ));
                    } else
                    {
                        selectAttackCursor();
                    }
                } else
                if( actor.skill.id == 118 )
                {
                    if( pendingSelection == null )
                    {
                        open(TextLabel.newSelected(GameData.getText(193)));
                        return;
                    }
                    if( pendingSelection.getUnit().stats.slots[EffectManager.findSlot(pendingSelection.getUnit(), pendingSelection.getUnit().stats.slots[2])] != 7 )
                    {
                        StringBuf msg = GameData.getText(182);
                        open(new StringBuf( msg.text ));
                    } else
                    {
                        selectAttackCursor();
                    }
                } else
                if( actor.skill.id == 119 )
                {
                    if( pendingSelection == null )
                    {
                        open(TextLabel.newSelected(GameData.getText(193)));
                        return;
                    }
                    if( pendingSelection.getUnit().stats.slots[EffectManager.findSlot(pendingSelection.getUnit(), pendingSelection.getUnit().stats.slots[2])] != 5 )
                    {
                        StringBuf msg = GameData.getText(182);
                        open(new StringBuf( msg.text ));
                    } else
                    {
                        selectAttackCursor();
                    }
                } else
                {
                    selectAttackCursor();
                }
                return;
            }

            case -4:
            case -3:
            case -2:
            case -1:
            {
                // Direction keys jump to the next target BattleLogic offers in that direction, not
                // to the adjacent cell.
                int dir = KeyMapper.instance.directionOf(key);
                Point start = new Point(cursorPos.x, cursorPos.y);
                Unit entity = selection.getUnit();
                Point newPos = BattleLogic.instance.nextTarget(entity, start, dir);
                cursorPos.x = newPos.x;
                cursorPos.y = newPos.y;
                moveCursorTo(cursorPos);
                updateCursorIcon();
                selectUnitAtCursor();
                TileGrid.instance.setHighlightMode(state);
                return;
            }
            }
            return;

        case 41:
            // The select key finishes the popup; once it reports done the scene goes to 40, where
            // isReady ends the battle.
            if( KeyMapper.isSelectKey(key) )
                dialog.finished = true;
            if( dialog.isDone() )
                setState(40);
            break;

        case 16646152:
            // The other popup works the same way and leads to state 16646151.
            if( KeyMapper.isSelectKey(key) )
                dialog.finished = true;
            if( dialog.isDone() )
            {
                setState(16646151);
                return;
            }
            break;
        }
    }

    /**
     * Called from init and when the scene resumes. Only state 4 reacts: when InfoPanel.result is 0
     * the window closes through state 0, otherwise -7 is passed to the party list.
     */
    final void start()
    {
        System.out.println(new StringBuffer().append("GameStateBattle.onContinue() _s mstate : ").append(state).toString());
        switch( state )
        {
        default:
            break;

        case 4:
            if( InfoPanel.result == 0 )
            {
                setState(0);
                return;
            }
            Party.instance.handleInput(-7);
            break;
        }
    }

    /**
     * Queues a unit id for the trigger checks of state 27; the same id may be queued more than
     * once.
     */
    final void queueUnitEvent(int unitId)
    {
        triggerQueue.add(new Integer(unitId));
    }

    /**
     * Applies a script effect to every Unit whose cell lies in the inclusive rectangle; for
     * (2,3)-(4,5) a unit on (4,5) is hit and one on (5,5) is not. Types 0 to 8 map to effects 1 to
     * 6, and any other type returns true before touching anything. Returns false once effect 1, 5
     * or 6 met a unit in the area, else true, and executeExtCommand passes that on.
     */
    private boolean applyTileEffect(int minX, int minY, int maxX, int maxY, int effectType, int param)
    {
        Point pos = new Point(0, 0);
        boolean stopActor = true;
        int effect;
        switch( effectType )
        {
        case 0:
            // Type 0 also queues a IdleWaitTask scene, even when no unit is in the area.
            effect = 1;
            IdleWaitTask gotoTown = new IdleWaitTask();
            Task.tasks.add(gotoTown);
            break;

        case 1:
            effect = 2;
            break;

        case 2:
            effect = 3;
            break;

        case 3:
            effect = 4;
            break;

        case 4:
        case 5:
        case 6:
        case 7:
            effect = 5;
            attackType = effectType - 4;
            break;

        case 8:
            effect = 6;
            break;

        default:
            return true;
        }
        TileMapManager.instance.redrawTiles();
        int count = EntityRegistry.instance.size();
        while( count-- > 0 )
        {
            Actor unit = (Actor)EntityRegistry.instance.getAt(count);
            if( !(unit instanceof Unit) )
                continue;
            Unit actor = (Unit)unit;
            pos = actor.getPosition(pos);
            if( minX <= pos.x && pos.x <= maxX && minY <= pos.y && pos.y <= maxY )
                switch( effect )
                {
                // Effect 1 kills living kind 1 units chosen by param: -3 all, -2 enemies of
                // faction 1, -1 allies of faction 1, any other value the unit with that id. Any
                // unit in the area clears stopActor, chosen or not.
                case 1:
                {
                    if( actor.kind == 1 )
                    {
                        boolean matches;
                        switch( param )
                        {
                        case -3:
                            matches = true;
                            break;

                        case -2:
                            matches = actor.isEnemyOf(1);
                            break;

                        case -1:
                            matches = actor.isAllyOf(1);
                            break;

                        default:
                            matches = actor.id == param;
                            break;
                        }
                        if( matches && actor.alive )
                            actor.die();
                    }
                    stopActor = false;
                    continue;
                }

                case 2:
                    if( actor != null )
                        actor.sight = param;
                    continue;

                // The level is set before the stats are recalculated from it.
                case 3:
                    if( actor.kind == 1 )
                    {
                        actor.setLevel(param);
                        StatUpdater.instance.recalculate(actor);
                    }
                    continue;

                case 4:
                    if( actor.kind == 1 )
                        actor.setFacing(param);
                    continue;

                // Effects 5 and 6 queue tasks instead of acting at once: a slide in attackType's
                // direction over param, or a lift by param.
                case 5:
                    if( actor instanceof Unit )
                    {
                        SlideAction action = new SlideAction(actor, attackType, param);
                        Task.tasks.add(action);
                    }
                    stopActor = false;
                    continue;

                case 6:
                    if( actor instanceof Unit )
                    {
                        LiftTask lift = new LiftTask(actor, param);
                        Task.tasks.add(lift);
                    }
                    stopActor = false;
                    continue;

                default:
                    return true;
                }
        }
        // The area is kept in targetRect only when the loop runs to its end.
        targetRect.left = minX;
        targetRect.top = minY;
        targetRect.right = maxX;
        targetRect.bottom = maxY;
        return stopActor;
    }

    /**
     * Builds the stage conditions screen from the map name, captions 168 and 169 and the two
     * messages with newlines replaced by '\0', and hands it to the current GameState; both
     * messages must be set, as init does.
     */
    static void showConditions()
    {
        StageConditions conditions = new StageConditions();
        StringBuf win = StringBuf.newStrBuf( winMessage );
        StringBuf lose = StringBuf.newStrBuf( loseMessage );
        conditions.title = TileMapManager.state.mapName;
        conditions.winCaption = GameData.getText(168);
        conditions.winText = new StringBuf( win.text.replace( '\n', '\0' ) );
        conditions.loseCaption = GameData.getText(169);
        conditions.loseText = new StringBuf( lose.text.replace( '\n', '\0' ) );
        GameState.current.showConditions(conditions);
    }

    /**
     * Opcode 34 reads the win text and then the lose text from the script, puts the script in mode
     * 6, opens the conditions screen and returns false; all other opcodes go to the base.
     */
    final boolean executeCommand(int command)
    {
        switch( command )
        {
        case 34:
            winMessage = null;
            loseMessage = null;
            // The win string is read before the lose string; the conditions screen follows at once.
            winMessage = Script.instance.readString();
            loseMessage = Script.instance.readString();
            Script.instance.setMode(6);
            showConditions();
            return false;
        }
        return super.executeCommand(command);
    }

    /**
     * Handles battle opcodes, reading their operands from the script in the order shown; unknown
     * opcodes go to the base. Opcodes 43, 44, 86, 88, 121, 129 and 130 return false, 57 returns
     * what applyTileEffect reports, and the rest return true.
     */
    final boolean executeExtCommand(int which)
    {
        System.out.println(new StringBuffer().append("GameStateBattle.processSystemFunction() _s command : ").append(which).toString());
        switch( which )
        {
        default:
            return super.executeExtCommand( which );

        case 39:
        {
            Point cell = new Point(0, 0);
            // Deploy cell coordinates are narrowed to short.
            cell.x = (short)Script.instance.readInt();
            cell.y = (short)Script.instance.readInt();
            // per-stage corrections of single deploy cells
            if( Script.instance.stageId == 9305 )
            {
                // Example: on stage 9306 a cell read as (38,24) is stored as (36,24); on 9305
                // every cell with y 15 moves to y 17; on 9319 both (22,32) and (24,32) become
                // (20,32).
                if( cell.y == 15 )
                    cell.y = 17;
            } else
            if( Script.instance.stageId == 9306 )
            {
                if( cell.x == 38 && cell.y == 24 )
                    cell.x = 36;
            } else
            if( Script.instance.stageId == 9307 )
            {
                if( cell.x == 6 && cell.y == 9 )
                    cell.x = 4;
            } else
            if( Script.instance.stageId == 9308 )
            {
                if( cell.x == 21 && cell.y == 5 )
                    cell.y = 7;
            } else
            if( Script.instance.stageId == 9309 )
            {
                if( cell.x == 20 && cell.y == 21 )
                    cell.x = 18;
            } else
            if( Script.instance.stageId == 9310 )
            {
                if( cell.x == 13 && cell.y == 14 )
                    cell.x = 11;
            } else
            if( Script.instance.stageId == 9311 )
            {
                if( cell.x == 16 && cell.y == 8 )
                    cell.x = 14;
            } else
            if( Script.instance.stageId == 9312 )
            {
                if( cell.x == 24 && cell.y == 32 )
                    cell.x = 22;
            } else
            if( Script.instance.stageId == 9314 )
            {
                if( cell.x == 35 && cell.y == 30 )
                    cell.x = 33;
            } else
            if( Script.instance.stageId == 9315 )
            {
                if( cell.x == 37 && cell.y == 12 )
                    cell.x = 35;
            } else
            if( Script.instance.stageId == 9316 )
            {
                if( cell.x == 36 && cell.y == 30 )
                    cell.x = 34;
            } else
            if( Script.instance.stageId == 9317 )
            {
                if( cell.x == 33 && cell.y == 5 )
                    cell.x = 31;
            } else
            if( Script.instance.stageId == 9318 )
            {
                if( cell.x == 22 && cell.y == 4 )
                    cell.x = 20;
            } else
            if( Script.instance.stageId == 9319 )
            {
                if( cell.x == 22 && cell.y == 32 )
                    cell.x = 20;
                if( cell.x == 24 && cell.y == 32 )
                    cell.x = 20;
            } else
            if( Script.instance.stageId == 9320 )
            {
                if( cell.x == 31 && cell.y == 5 )
                    cell.x = 29;
            } else
            if( Script.instance.stageId == 9321 )
            {
                if( cell.x == 6 && cell.y == 13 )
                    cell.x = 4;
            } else
            if( Script.instance.stageId == 9322 && cell.x == 22 && cell.y == 38 )
            {
                cell.x = 20;
            }
            System.out.println(new StringBuffer("This is Orion' Script===").append(Script.instance.stageId).toString());
            System.out.println(new StringBuffer("This is Orion' p.x===").append(cell.x).toString());
            System.out.println(new StringBuffer("This is Orion' p.y===").append(cell.y).toString());
            // Only the first cell added aims the camera.
            if( playerPath.size() == 0 )
                camera.startMove(cell.x, cell.y);
            playerPath.add(cell);
            return true;
        }

        case 43:
        {
            int unitID = Script.instance.readInt();
            int direction = Script.instance.readInt();
            int distance = Script.instance.readInt();
            // Opcodes 43 to 45 read all operands before looking the unit up, so an unknown id
            // still consumes them and then does nothing.
            Unit unit = (Unit)EntityRegistry.instance.findById(unitID);
            if( unit != null )
            {
                SlideAction action = new SlideAction(unit, direction, distance);
                Task.tasks.add(action);
            }
            return false;
        }

        case 44:
        {
            int unitID = Script.instance.readInt();
            int height = Script.instance.readInt();
            Unit unit = (Unit)EntityRegistry.instance.findById(unitID);
            if( unit != null )
            {
                LiftTask action = new LiftTask(unit, height);
                Task.tasks.add(action);
            }
            return false;
        }

        case 45:
        {
            int unitID = Script.instance.readInt();
            int newTypeId = Script.instance.readInt();
            Unit unit = (Unit)EntityRegistry.instance.findById(unitID);
            if( unit != null )
            {
                TransformAction action = new TransformAction(unit, newTypeId);
                Task.tasks.add(action);
            }
            return true;
        }

        case 55:
        {
            Point pos = new Point(0, 0);
            int unitId = Script.instance.readInt();
            Actor actor = EntityRegistry.instance.findById(unitId);
            if( actor == null )
                return true;
            pos = actor.getPosition(pos);
            camera.startMove(pos.x, pos.y);
            return true;
        }

        case 56:
        {
            Point pos = new Point(0, 0);
            int unitId = Script.instance.readInt();
            Actor actor = EntityRegistry.instance.findById(unitId);
            if( actor == null )
                return true;
            pos = actor.getPosition(pos);
            camera.startDrag(pos.x, pos.y);
            return true;
        }

        case 57:
            // Java evaluates arguments left to right, so the six reads fill minX, minY, maxX,
            // maxY, effectType and param in that order.
            return applyTileEffect(Script.instance.readInt(), Script.instance.readInt(), Script.instance.readInt(), Script.instance.readInt(), Script.instance.readInt(), Script.instance.readInt());

        case 58:
        {
            System.out.println("GameStateBattle.processSystemFunction() >>> Code_obstacle_create <<< ");
            int typeId = Script.instance.readInt();
            int posX = Script.instance.readInt();
            int posY = Script.instance.readInt();
            Point obstaclePos = new Point(0, 0);
            // Creates a prop of the read type at the read cell and registers it.
            Prop obstacleActor = (Prop)Actor.create(0, typeId, 0, 4);
            obstaclePos.x = (short)posX;
            obstaclePos.y = (short)posY;
            obstacleActor.setPosition(obstaclePos);
            EntityRegistry.instance.register(obstacleActor);
            return true;
        }

        case 59:
        {
            System.out.println("GameStateBattle.processSystemFunction() Code_obstacle_remove ");
            int posX = Script.instance.readInt();
            int posY = Script.instance.readInt();
            System.out.println(new StringBuffer().append("GameStateBattle.processSystemFunction() Code_obstacle_remove posx : ").append(posX).append(", posy : ").append(posY).toString());
            // Removal detaches the prop, unregisters it and releases it, in that order; an empty
            // cell does nothing.
            Prop obstacleActor = (Prop)EntityRegistry.instance.objectAt(posX, posY);
            if( obstacleActor != null )
            {
                System.out.println("GameStateBattle.processSystemFunction() Code_obstacle_remove succes");
                obstacleActor.detach();
                EntityRegistry.instance.remove(obstacleActor);
                obstacleActor.release();
            }
            return true;
        }

        case 86:
        {
            int posX = Script.instance.readInt();
            int posY = Script.instance.readInt();
            camera.startMove(posX, posY);
            return false;
        }

        case 87:
        {
            int mode = Script.instance.readInt();
            camera.setMode(mode);
            return true;
        }

        case 88:
        {
            int targetX = Script.instance.readInt();
            int targetY = Script.instance.readInt();
            camera.startDrag(targetX, targetY);
            return false;
        }

        case 89:
            camera.maxStep = Script.instance.readInt();
            return true;

        case 104:
        {
            System.out.println("GameStateBattle.processSystemFunction() Code_addTrigger");
            int phase = Script.instance.readInt();
            int triggerID = Script.instance.readInt();
            int cond0 = Script.instance.readInt();
            int cond1 = Script.instance.readInt();
            int cond2 = Script.instance.readInt();
            int phaseTmp = Script.instance.readInt();
            int action = Script.instance.readInt();
            int args[] = new int[3];
            int index = 0;
            // a script action takes its arguments from the running script
            if( action == 0 )
            {
                // These three values come straight from the running script as unsigned shorts,
                // unlike the readInt arguments of other actions.
                args[index++] = Script.instance.currentScript.readUnsignedShort();
                args[index++] = Script.instance.currentScript.readUnsignedShort();
                args[index++] = Script.instance.currentScript.readUnsignedShort();
            } else
            {
                for( int i = 0; i < 3; i++ )
                {
                    int argIdx = Script.instance.readInt();
                    args[index++] = argIdx;
                }

            }
            Trigger trigger = new Trigger();
            // condition holds the phase, param1 to param5 the next five operands, then the action
            // and its three arguments as file, class and method.
            trigger.condition = phase;
            trigger.param1 = triggerID;
            trigger.param2 = cond0;
            trigger.param3 = cond1;
            trigger.param4 = cond2;
            trigger.param5 = phaseTmp;
            trigger.action = action;
            trigger.fileId = args[0];
            trigger.classId = args[1];
            trigger.methodId = args[2];
            triggerList.add(trigger);
            System.out.println(new StringBuffer().append("GameStateBattle.processAddTrigger() _e triggerAction : ").append(action).toString());
            return true;
        }

        case 107:
        {
            // Opcodes 107 and 108 first cancel the selected unit's action, then enter 16646150 or
            // 39.
            if( selection != null )
            {
                Unit actor = selection.getUnit();
                if( actor != null )
                    actor.cancel();
            }
            setState(16646150);
            return true;
        }

        case 108:
        {
            if( selection != null )
            {
                Unit actor = selection.getUnit();
                if( actor != null )
                    actor.cancel();
            }
            setState(39);
            return true;
        }

        case 114:
        {
            System.out.println("GameStateBattle.processSystemFunction() Code_group_create ");
            Point newPos = new Point(0, 0);
            int groupID = Script.instance.readInt();
            newPos.x = (short)Script.instance.readInt();
            newPos.y = (short)Script.instance.readInt();
            // The group enters both the turn list and the registry, so state 26 can give it a turn
            // and isReady updates it.
            groupUnit = (UnitGroup)Actor.create(2, 64, 0, 4);
            groupUnit.setGroupId(groupID);
            groupUnit.setPosition(newPos);
            ItemList.instance.add(groupUnit);
            EntityRegistry.instance.add(groupUnit);
            return true;
        }

        case 115:
        {
            System.out.println("GameStateBattle.processSystemFunction() _s Code_group_addMember ");
            int groupID = Script.instance.readInt();
            int typeId = Script.instance.readInt();
            int level = Script.instance.readInt();
            // Member types 33, 35, 36 and 37 are skipped, and 41 and 42 are added as 30. On
            // difficulty 1 the level rises by 2. A group must have been created by command 114
            // first.
            if( typeId == 33 || typeId == 35 || typeId == 36 || typeId == 37 )
                return true;
            if( typeId == 41 || typeId == 42 )
                typeId = 30;
            if( App.session.difficulty == 1 )
                level += 2;
            groupUnit.addMember(typeId, level, groupID);
            return true;
        }

        case 119:
        {
            int index = Script.instance.readInt();
            UnitGroup group = EntityRegistry.instance.findGroup(index);
            if( group != null )
                group.setOrder(6);
            return true;
        }

        case 120:
        {
            // The list is created on the first 120; a pair whose x is 2130770944 creates it
            // without adding a point.
            if( buffQueue == null )
            {
                buffQueue = new ObjectList();
                buffQueue.mode = 2;
            }
            int valueX = Script.instance.readInt();
            int valueY = Script.instance.readInt();
            if( valueX != 2130770944 )
                buffQueue.add(VectorMath.create(valueX, valueY));
            return true;
        }

        case 121:
        {
            // Repeats the last point, hands the list to a walking task and drops it; it needs a
            // preceding 120.
            Point endPos = (Point)buffQueue.last();
            buffQueue.add(VectorMath.copy(endPos));
            PathWalkAction action = new PathWalkAction(buffQueue);
            Task.tasks.add(action);
            buffQueue = null;
            return false;
        }

        case 123:
        {
            int itemID = Script.instance.readInt();
            int itemType = Script.instance.readInt();
            int itemCount = Script.instance.readInt();
            int posX = Script.instance.readInt();
            int posY = Script.instance.readInt();
            Point itemPos = new Point(0, 0);
            // Id 63 goes through spawnItem; any other id becomes a prop holding an Item of the
            // read type and count, which collectItems pays out when it is opened.
            if( itemID == 63 )
            {
                BaseScene.spawnItem(itemID, 0, posX, posY, 5);
            } else
            {
                Prop item = (Prop)Actor.create(0, itemID, 0, 4);
                itemPos.x = (short)posX;
                itemPos.y = (short)posY;
                item.content = new Item();
                item.content.id = itemType;
                item.content.count = itemCount;
                item.setPosition(itemPos);
                EntityRegistry.instance.register(item);
            }
            return true;
        }

        case 129:
            setState(16646152);
            return false;

        case 130:
            setState(41);
            return false;
        }
    }

    /**
     * Reads in exactly the order save writes: base data, camera, cursor, optional trigger block,
     * state, selection, target mode, win and lose texts. The selected unit gets the map cursor and
     * is told to finish. Needs init first, since it fills existing lists and messages.
     */
    final boolean load(ByteReader in)
    {
        super.load(in);
        Theme.apply(Script.instance.get(1));
        camera.readState(in);
        cursorPos = VectorMath.read(in);
        if( in.readBoolean() )
        {
            triggerList.clear();
            // The count is one signed byte, so the block holds up to 127 triggers; each trigger is
            // ten ints.
            byte count = in.readByte();
            for( int i = 0; i < count; i++ )
            {
                Trigger trigger = new Trigger();
                trigger.condition = in.readInt();
                trigger.param1 = in.readInt();
                trigger.param2 = in.readInt();
                trigger.param3 = in.readInt();
                trigger.param4 = in.readInt();
                trigger.param5 = in.readInt();
                trigger.action = in.readInt();
                trigger.fileId = in.readInt();
                trigger.classId = in.readInt();
                trigger.methodId = in.readInt();
                triggerList.add(trigger);
            }

        }
        state = in.readInt();
        selection = EntityRef.read(in);
        if( selection != null )
        {
            Unit selected = selection.getUnit();
            MapCursor.instance.follow(selected);
            selected.finish();
        }
        targetMode = in.readBoolean();
        winMessage.readFrom(in);
        loseMessage.readFrom(in);
        TileGrid.instance.setHighlightMode(state);
        return true;
    }

    /**
     * Must stay in step with load field by field; the trigger block is guarded by the flag
     * writeBoolean returns.
     */
    final boolean save(ByteWriter out)
    {
        super.save( out );
        camera.writeState(out);
        VectorMath.write(cursorPos, out);
        if( out.writeBoolean(triggerList != null) )
        {
            int count = triggerList.size();
            out.writeByte((byte)count);
            for( int i = 0; i < count; i++ )
            {
                Trigger trigger = (Trigger)triggerList.getAt(i);
                out.writeInt(trigger.condition);
                out.writeInt(trigger.param1);
                out.writeInt(trigger.param2);
                out.writeInt(trigger.param3);
                out.writeInt(trigger.param4);
                out.writeInt(trigger.param5);
                out.writeInt(trigger.action);
                out.writeInt(trigger.fileId);
                out.writeInt(trigger.classId);
                out.writeInt(trigger.methodId);
            }
        }
        out.writeInt(state);
        EntityRef.write(selection, out);
        out.writeBoolean(targetMode);
        winMessage.writeTo(out);
        loseMessage.writeTo(out);
        return true;
    }

    /**
     * Per-frame step. Returns done while the scene is not idle and a script runs, false while the
     * base GameState is not ready, and true while the script is not idle, without updating units.
     * Otherwise it updates every entity, prunes beaten units, updates the camera and advances the
     * state machine, then reports whether this scene is still the current GameState.
     */
    final boolean isReady()
    {
        if( !isIdle() && Script.instance.running )
            return done;
        if( !GameState.isReady(this) )
            return false;
        if( !Script.instance.isIdle() )
            return true;
        ObjectList entities = EntityRegistry.instance;
        int entityCount = entities.size();
        // Every entity updates before any is removed, so a removal cannot skip an update.
        for( int i = 0; i < entityCount; )
        {
            Actor unit = (Actor)entities.getAt(i++);
            unit.update();
        }
        // A beaten unit leaves the list after the pass, but for a party member, which a revive
        // finds on its cell.
        for( int i = entities.size(); i-- > 0; )
        {
            Actor unit = (Actor)entities.getAt(i);
            if( !unit.alive && unit.faction != 1 && unit.getUnit() != null )
                entities.removeAt(i);
        }

        camera.update();
        Unit focused = null;
        if( selection != null )
            focused = selection.getUnit();
        boolean keepRunning;
// keepRunning only decides whether the state 3 view conversion after the block runs; both exits
// return the same current-scene test.
done:
        {
states:
            switch( state )
            {
            default:
                break;

            // States 0 and 5 wait until step has passed all four window sizes; 6 waits for step 8.
            case 0:
                if( step >= cursorOffsets.length )
                    setState(1);
                break;

            case 2:
                setState(7);
                break;

            case 5:
                if( step >= cursorOffsets.length )
                    setState(6);
                break;

            case 6:
                if( step >= 8 )
                    setState(4);
                break;

            case 8:
                // Chains actions by animation: 0 gives 22, 10 gives 11, 15 gives 16, 17 gives 18,
                // 19 gives 20, 22 gives 23, and 23 finishes through state 13.
                switch( focused.animState )
                {
                default:
                    break;

                case 0:
                    BattleLogic.instance.setAction(focused, 22);
                    break;

                case 10:
                    BattleLogic.instance.setAction(focused, 11);
                    break;

                case 15:
                    BattleLogic.instance.setAction(focused, 16);
                    break;

                case 17:
                    BattleLogic.instance.setAction(focused, 18);
                    break;

                case 19:
                    BattleLogic.instance.setAction(focused, 20);
                    break;

                case 22:
                    BattleLogic.instance.setAction(focused, 23);
                    break;

                case 23:
                    setState(13);
                    break;
                }
                keepRunning = true;
                break done;

            case 10:
                // Waits until the animation reaches 4, 10, 22 or 23, then follows it in state 8.
                switch( focused.animState )
                {
                default:
                    break;

                case 4:
                case 10:
                case 22:
                case 23:
                    setState(8);
                    break;
                }
                break;

            case 15:
                if( focused.animState != 22 )
                    setState(38);
                else
                    setState(27);
                keepRunning = GameState.isReady(this);
                break done;

            case 16:
            {
                // Level-ups are checked for the focused unit first, then for each registry unit
                // from the end. At most one dialog opens per frame and the state stays 16, so the
                // scan reruns on later frames until nobody qualifies, then nextState is entered.
                int actorIdx = EntityRegistry.instance.size();
                if( checkLevelUp(focused) )
                {
                    keepRunning = false;
                    break done;
                }
                do
                {
                    if( actorIdx-- <= 0 )
                    {
                        keepRunning = setState(nextState);
                        break done;
                    }
                } while( !checkLevelUp(((Actor)EntityRegistry.instance.getAt(actorIdx)).getUnit()) );
                keepRunning = false;
                break done;
            }

            case 17:
                setState(27);
                break;

            case 19:
                // A group that vanished ends the turn through 13 with the selection cleared;
                // otherwise the counter set by setState(19) runs past 2.
                if( selection.getGroup() == null )
                {
                    selection = null;
                    setState(13);
                    break;
                }
                if( ++waitCounter > 2 )
                    setState(20);
                break;

            case 20:
            {
                UnitGroup group = selection.getGroup();
                if( group != null )
                {
                    // The turn ends when the group's order state reaches 5, or at once when the
                    // group is gone.
                    switch( group.getOrderState() )
                    {
                    case 5:
                        group.turnState = 1;
                        group.setOrder(0);
                        keepRunning = setState(13);
                        break done;
                    }
                    break;
                }
                keepRunning = setState(13);
                break done;
            }

            case 22:
                keepRunning = true;
                break done;

            case 25:
                // Menu choice -1 gives 14, 0 gives 28, 2 gives 24, and 3 and 4 give 21; other
                // values keep waiting.
                switch( menuHandler.choice )
                {
                default:
                    break;

                case -1:
                    setState(14);
                    break;

                case 0:
                    setState(28);
                    break;

                case 2:
                    setState(24);
                    break;

                case 3:
                    setState(21);
                    break;

                case 4:
                    setState(21);
                    break;
                }
                break;

            case 26:
            {
                int idx = 0;
                System.out.println("GameStateBattle.onStateUpdate() BATTLESTATE_BATTLE_STANDBY _s");
                // wait until every unit on the map has finished its turn
                while( idx < EntityRegistry.instance.size() )
                {
                    Actor entity = (Actor)EntityRegistry.instance.getAt(idx++);
                    Actor owner = entity.getUnit();
                    if( owner != null && owner.turnState != 1 )
                    {
                        System.out.println("GameStateBattle.onStateUpdate() BATTLESTATE_BATTLE_STANDBY _e true");
                        break states;
                    }
                }
                // An empty turn list leaves the state at 26.
                if( ItemList.instance.size() <= 0 )
                    break;
                ItemList list = ItemList.instance;
                Actor next = null;
                int maxGauge = -1;
                // Beaten units leave the turn list first, and the list's size cursor drops with
                // them when it lies beyond the removed index.
                int count = list.size();
                while( count-- > 0 )
                {
                    Actor unit = (Actor)list.getAt(count);
                    if( !unit.alive )
                    {
                        list.removeAt(count);
                        if( list.size > count )
                            list.size--;
                    }
                }
                // The highest turnCount among units whose status is not 2 wins; scanning from the
                // end with a strict test, a tie goes to the later entry.
                count = list.size();
                while( count-- > 0 )
                {
                    Actor unit = (Actor)list.getAt(count);
                    if( unit.stats.turnCount > maxGauge && unit.getStatus() != 2 )
                    {
                        maxGauge = unit.stats.turnCount;
                        next = unit;
                    }
                }
                // Every unit left was beaten: as with an empty turn list, nothing is selected.
                if( next == null )
                    break;
                // raise every gauge so that the fastest unit reaches 100
                int boost = 100 - maxGauge;
                // Example: gauges 70, 55 and 90 give a boost of 10, leaving 80, 65 and 100. A
                // gauge already above 100 gives a boost of 0, never a negative one.
                if( boost < 0 )
                    boost = 0;
                int total = list.size();
                // Only entries from list.size onward are boosted. The cursor goes back to 0
                // right after the new turn starts.
                while( list.size < total )
                {
                    Actor unit = (Actor)list.getAt(list.size++);
                    if( unit.getStatus() != 2 )
                        unit.stats.turnCount += boost;
                }
                next.startTurn();
                list.size = 0;
                selectEntity(next);
                // A group whose members have all finished gets order 6 and the search repeats;
                // other groups go to 19 and single units to 37.
                if( next.getGroup() != null )
                {
                    UnitGroup unitOp = next.getGroup();
                    if( unitOp.hasFinished() )
                    {
                        unitOp.setOrder(6);
                        setState(26);
                    } else
                    {
                        setState(19);
                    }
                } else
                {
                    setState(37);
                }
                System.out.println("BATTLESTATE_BATTLE_STANDBY e");
                break;
            }

            case 27:
                // Ends a turn. Queued ids come first: phase 7 fires when the unit is gone or dead,
                // and phase 0 is tried when it matches and no phase 7 fired. An id leaves the
                // queue unless phase 7 fired and a phase 0 trigger also matched. After the drain
                // the state stays 27 one more frame unless a trigger changed it.
                TileMapManager.instance.redrawTiles();
                selectUnit(null);
                if( triggerQueue.size() > 0 )
                {
                    while( !triggerQueue.isEmpty() )
                    {
                        boolean fired = false;
                        boolean restore = true;
                        int unitID = (Integer)triggerQueue.first();
                        Actor actor = (Unit)EntityRegistry.instance.findById(unitID);
                        if( ( actor == null || !actor.alive ) && checkAndFire(7, unitID, 0, 0) )
                            fired = true;
                        System.out.println("checkTrigger(Trigger.TRIGGERCONDITION_UNIT_DIE, unitID, 0, 0))");
                        if( matchTrigger(0, unitID, 0, 0) )
                        {
                            if( fired )
                                restore = false;
                            else
                                checkAndFire(0, unitID, 0, 0);
                        }
                        if( restore )
                            triggerQueue.remove( new Integer( unitID ) );
                    }
                    break;
                }
                // Standby is set before the checks, so a trigger that changes state overrides it.
                // With a selection, phases 3 and 2 are tried first; if neither fires the unit's
                // turn is closed and phase 1 with unit and cell or, for faction 1, phase 5 with
                // the cell is tried, then each unit's pending event area as phase 6.
                setState(26);
                if( selection != null && !checkAndFire(3, 0, 0, 0) && !checkAndFire(2, 0, 0, 0) )
                {
                    Actor actor = selection.getUnit();
                    if( actor != null )
                    {
                        Point pos = new Point(0, 0);
                        Actor entity = selection.getEntity();
                        entity.turnState = 1;
                        pos = actor.getPosition(pos);
                        if( checkAndFire(1, actor.id, pos.x, pos.y) || actor.faction == 1 && checkAndFire(5, pos.x, pos.y, 0) )
                            break;
                        int count = EntityRegistry.instance.size();
                        while( count-- > 0 )
                        {
                            Actor other = (Actor)EntityRegistry.instance.getAt(count);
                            Unit inst = other.getUnit();
                            if( inst == null )
                                continue;
                            // The scan stops at the first area trigger that fires; every unit
                            // visited before it has its area reset to -1.
                            if( inst.eventArea != -1 && checkAndFire(6, inst.id, inst.eventArea, 2130770944) )
                                break;
                            inst.eventArea = -1;
                        }
                        actor.moved = false;
                    }
                    selectEntity(null);
                }
                break;

            case 29:
            case 30:
                // Once the attack animation returns to 0, a unit that is not exhausted and can
                // still move goes on to 23, others to 28, after the level-up scan of state 16;
                // image slots for ids 1901 to 1999 are dropped first.
                if( focused == null )
                {
                    setState(28);
                } else
                if( focused.animState == 0 )
                {
                    if( !focused.isExhausted() && BattleLogic.canMove(focused) )
                        nextState = 23;
                    else
                        nextState = 28;
                    for( int idx = 1901; idx < 2000; idx++ )
                    {
                        int imageIdx = ByteCodec.slotOf(idx);
                        if( imageIdx >= 0 )
                            GameCanvas.images[imageIdx] = null;
                    }

                    setState(16);
                    keepRunning = GameState.isReady(this);
                    break done;
                }
                keepRunning = true;
                break done;

            case 32:
            case 35:
                // Once the move animation returns to 0: a finished unit goes to 28, from 35 the
                // menu reopens with its cursor at 0, and from 32 the scene goes to 30.
                if( focused.animState == 0 )
                {
                    if( !focused.hasFinished() )
                    {
                        if( state != 32 )
                        {
                            setState(25);
                            menuHandler.cursor = 0;
                            keepRunning = false;
                            break done;
                        }
                        setState(30);
                    } else
                    {
                        setState(28);
                    }
                }
                keepRunning = true;
                break done;

            case 37:
                setState(34);
                break;

            case 38:
                // Animation 4 puts the cursor on the unit and returns to state 22; animation 23
                // ends the turn through 13.
                if( focused.animState == 4 )
                {
                    cursorPos = focused.getPosition(cursorPos);
                    setState(22);
                    break;
                }
                if( focused.animState == 23 )
                    setState(13);
                break;

            case 40:
                // The battle ends only when no script runs and no task is busy.
                if( !Script.instance.running && !Task.isBusy() )
                {
                    App.instance.finishBattle();
                    keepRunning = false;
                    break done;
                }
                keepRunning = true;
                break done;

            case 41:
                keepRunning = true;
                break done;

            case 16646149:
                setState(2);
                break;

            case 16646152:
                keepRunning = true;
                break done;
            }
            keepRunning = true;
        }
        if( !keepRunning )
        {
            if( GameState.current == this )
                return true;
            return false;
        }
        switch( state )
        {
        case 3:
            Point pos = new Point(0, 0);
            TileMapManager.toViewPoint(pos, cursorPos);
            break;
        }
        if( GameState.current == this )
            return true;
        return false;
    }

    /**
     * Per-tick housekeeping: map events and the grid first, then the base tick, then every entity
     * is paused. In the listed states the map cursor is also paused for a selected unit outside
     * faction 1; a unit in a group skips that step.
     */
    final void tick()
    {
        TileMapManager.instance.pruneEvents();
        TileGrid.instance.tick();
        super.tick();
        EntityRegistry.instance.pauseAll();
        if( selection != null )
        {
            Actor selected = selection.getUnit();
            if( selected != null && selected.getGroup() != null )
                return;
            switch( state )
            {
            case 10:
            case 18:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 34:
                if( selected.faction != 1 )
                    MapCursor.instance.pause();
                break;
            }
        }
    }

}
