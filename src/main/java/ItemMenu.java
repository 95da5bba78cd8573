import javax.microedition.lcdui.Graphics;

/**
 * Paged selection list shown in one of three modes.
 */
public final class ItemMenu extends GameState {
    private ObjectList items;
    private int mode;
    private Rect bounds = new Rect();
    private static int itemHeight = 21;
    private static int panelHeight = 149 - 6;
    static Object lastResult;
    private int state;
    private StringBuf text;
    private int firstVisible;
    private int selected;
    private int itemCount;
    private int pageSize;
    private int rowOffset;
    private int playerLevel;
    private Unit host;
    private Clip graphics;

    private int rowHeight() {
        return (panelHeight - 4 + 2 - rowOffset) / pageSize;
    }

    public ItemMenu(int mode, int x, int y, Unit host, int selectedIndex) {
        pageSize = -1;
        rowOffset = -1;
        this.items = null;
        this.text = null;
        this.mode = mode;
        this.state = 0;
        int left, top;
        left = x;
        top = y;
        switch (this.mode) {
        	case 1:
        		top -= panelHeight - 1;
        		break;
        	case 2:
        		left -= 160 / 2;
        		top -= panelHeight / 2;
        		break;
        	case 3:
        		left -= 160 - 1;
        		top -= panelHeight - 1;
        }
        
        if (left < 0)
        	left = 0;
        else if (left + 160 > GameCanvas.screenWidth)
        	left = GameCanvas.screenWidth - 160;
        this.bounds.left = left;
        this.bounds.top = top;
        this.bounds.right = left + 160;
        this.bounds.bottom = top + panelHeight;
        ItemMenu.lastResult = new Integer(-2);
        this.host = host;
        this.playerLevel = this.host.stats.base.level;
        if (this.pageSize < 3) {
            this.pageSize = 6;
            this.resetPaging();
        }
        if (selectedIndex != -1) {
            this.selected = selectedIndex;
        }
        this.firstVisible = this.selected / this.pageSize * this.pageSize;
        this.graphics = UiRenderer.loadEntryImage(1042);
    }

    final void init() {
    }

    final void release() {
        this.graphics.image = null;
        this.graphics = null;
    }

    private void loadText() {
        this.text = null;
        switch (this.mode) {
            case 1:
            case 2:
            case 3: {
                Persistent persistent;
                persistent = (Persistent) this.items.getAt(this.selected);
                this.text = new StringBuf(persistent.getMenu().text.replace('\n', '\u0000'));
            }
        }
    }

    private boolean moveCursor(int key) {
        int previous;
        previous = this.selected;
        switch (key) {
            case -4: {
                if (this.selected + this.pageSize < this.itemCount) {
                    this.selected += this.pageSize;
                    this.firstVisible += this.pageSize;
                    break;
                }
                this.selected = this.itemCount - 1;
                this.firstVisible = this.selected / this.pageSize * this.pageSize;
                break;
            }
            case -3: {
                if (this.selected > this.pageSize) {
                    this.selected -= this.pageSize;
                    this.firstVisible -= this.pageSize;
                    break;
                }
                this.selected = 0;
                this.firstVisible = 0;
                break;
            }
            case -2: {
                if (this.selected + 1 < this.itemCount) {
                    ++this.selected;
                    if (this.selected - this.firstVisible >= this.pageSize) {
                        this.firstVisible += this.pageSize;
                    }
                    break;
                }
                break;
            }
            case -1: {
                if (this.selected > 0) {
                    --this.selected;
                    if (this.selected < this.firstVisible) {
                        this.firstVisible -= this.pageSize;
                    }
                }
            }
        }
        if (previous != this.selected) {
            this.loadText();
            return true;
        }
        return false;
    }

    private void resetPaging() {
        this.pageSize = 6;
        this.rowOffset = 0x0A;
        this.firstVisible = this.selected / this.pageSize * this.pageSize;
    }

    final void keyPressed(int key) {
        switch (this.state) {
            case 3: {
                if (this.moveCursor(key)) {
                    return;
                }
                switch (key) {
                	case -7: {
                        ItemMenu.lastResult = new Integer(-1);
                        this.setState(5);
                        return;
                	}
                	case -6: {
                        if (this.pageSize == 6) {
                            this.pageSize = 3;
                            this.rowOffset = 0x46;
                            this.firstVisible = this.selected / this.pageSize * this.pageSize;
                            return;
                        }
                        this.resetPaging();
                        this.setState(4);
                        return;
                	}
                	case -5: {
                        switch (this.mode) {
                            case 2: {
                                ItemMenu.lastResult = ((Skill) this.items.getAt(this.selected)).copy();
                                break;
                            }
                            case 1: {
                                Skill skill;
                                int required;
                                required = (skill = (Skill) this.items.getAt(this.selected)).requiredLevel();
                                if (this.playerLevel >= required && skill.valueOf(7, 0) <= this.host.stats.mp) {
                                    lastResult = skill.copy();
                                    this.setState(5);
                                    break;
                                }
                                this.open(new StringBuf(GameData.getText(182).text));
                                return;
                            }
                            case 3: {
                            	Item item;
                                ItemMenu.lastResult = new Integer((item = (Item) this.items.getAt(this.selected)).index);
                                System.out.println("This is Vega , item.idx===" + item.index);
                                break;
                            }
                        }
                        this.setState(5);
                	}
                }
                return;
            }
            case 4: {
                if (this.moveCursor(key)) {
                    return;
                }
                switch (key) {
                	case -7:
                	case -5: {
                        this.setState(3);
                        return;
                	}
                	case 42: {
                        this.setState(3);
                	}
                }
            }
        }
    }

    private boolean setState(int state) {
        boolean staysOpen = true;
        do {
            this.state = state;
            switch (state) {
                case 1: {
                    switch (this.mode) {
                        case 1: {
                            Enumerator enumerator = this.host.stats.skillBook.allEntries();
                            this.items = new ObjectList();
                            this.items.mode = 1;
                            while (enumerator.hasNext()) {
                                Skill skill = ((Skill) enumerator.next()).copy();
                                this.items.add(skill);
                            }
                            if (this.items.size() <= 0) {
                                this.setState(5);
                                this.open(GameData.getText(291));
                                return false;
                            }
                            ByteCodec.instance.sort(this.items, 0);
                            break;
                        }
                        case 2: {
                            this.items = new ObjectList();
                            this.items.mode = 1;
                            SkillBook book = StatUpdater.getState(this.host);
                            byte[] categories = this.host.classIds();
                            int categoryIndex = 0;
                            byte category;
                            while ((category = categories[categoryIndex]) != -1) {
                                int column = 0;
                                int id;
                                // each row holds pairs of id and level cap, ended by -1
                                while (column < ClassTable.learnableSkills.fieldCount && ClassTable.learnableSkills.hasField(category, column) && (id = ClassTable.learnableSkills.readField(category, column++)) != -1) {
                                    int maxLevel = ClassTable.learnableSkills.readField(category, column++);
                                    Skill known = book.findById(id);
                                    int index = this.items.size();
                                    while (true) {
                                        if (index-- <= 0) {
                                            int level;
                                            if (known == null) {
                                                level = 1;
                                            } else {
                                                if (known.getLevel() >= maxLevel) break;
                                                level = known.getLevel() + 1;
                                            }
                                            Skill skill = new Skill();
                                            skill.init(id, level, 0);
                                            this.items.add(skill);
                                            break;
                                        }
                                        if (((Skill) this.items.getAt(index)).id == id) break;
                                    }
                                }
                                ++categoryIndex;
                            }
                            if (this.items.size() <= 0) {
                                this.host.noNewSkills = true;
                                state = 5;
                                continue;
                            }
                            ByteCodec.instance.sort(this.items, 0);
                            break;
                        }
                        case 3: {
                            this.items = Bag.listItems(3);
                            if (this.items.isEmpty()) {
                                this.setState(5);
                                this.open(TextLabel.newSelected(GameData.getText(292)));
                                return false;
                            }
                            break;
                        }
                    }
                    this.itemCount = this.items.size();
                    state = 2;
                    continue;
                }
                case 4: {
                    this.loadText();
                    break;
                }
                case 5: {
                    if (this.mode == 2) {
                        if (ItemMenu.lastResult.equals(new Integer(-1))) {
                            this.open(TextLabel.newSelected(GameData.getText(293)));
                            this.setState(3);
                            return false;
                        }
                        if (ItemMenu.lastResult.equals(new Integer(-2))) {
                            state = 6;
                            continue;
                        }
                    }
                    break;
                }
                case 6: {
                    System.gc();
                    this.close();
                    staysOpen = false;
                    break;
                }
            }
            return staysOpen;
        } while (true);
    }

    final boolean isReady() {
        boolean staysOpen = true;
        switch (this.state) {
            case 0: {
                staysOpen = this.setState(1);
                break;
            }
            case 2: {
                staysOpen = this.setState(3);
                break;
            }
            case 5: {
                staysOpen = this.setState(6);
            }
        }
        return staysOpen;
    }

    private void drawList() {
        ClipState effect = Clip.saveEffect();
        Clip.setEffect(0, 0);
        UiRenderer.setColor(0);
        
        UiRenderer.fillScreenRect(this.bounds.left + 3, this.bounds.bottom - this.rowOffset, Clip.widthOf(this.bounds) - 5, this.rowOffset - 3);
        UiRenderer.drawSoftkeys(GameCanvas.getString(3412), GameCanvas.getString(3414));
        UiRenderer.setRgb(0, 0x58, 179);
        UiRenderer.fillScreenRect(this.bounds.left + 43, this.bounds.bottom - this.rowOffset + 3, 78, 1);
        int barOffset = 0;
        if (this.firstVisible != 0) {
            int pageCount = (this.itemCount + this.pageSize - 1) / this.pageSize;
            int page = this.firstVisible / this.pageSize;
            barOffset = 43 / (pageCount - 1) * page;
        }
        UiRenderer.setRgb(69, 161, 0xFF);
        UiRenderer.fillScreenRect(this.bounds.left + 43 + barOffset, this.bounds.bottom - this.rowOffset + 2, 36, 3);
        switch (this.mode) {
            case 1: 
            case 2: 
            case 3: {
                int visibleCount = this.itemCount - this.firstVisible;
                if (visibleCount > this.pageSize) {
                    visibleCount = this.pageSize;
                }
                for (int row = 0; row < visibleCount; ++row) {
                    Persistent persistent = (Persistent) this.items.getAt(this.firstVisible + row);
                    Clip.setEffect(0, 0);
                    if (this.firstVisible + row == this.selected) {
                        Clip.setEffect(2, 0);
                        if (this.mode == 3) {
                            this.graphics.draw(this.bounds.left + 157 - 109, this.bounds.top + 4 + row * this.rowHeight() + this.rowHeight() / 2 - itemHeight / 2, 0, 0, 109, 13);
                            this.graphics.draw(this.bounds.left + 157 - 109, this.bounds.top + 4 + row * this.rowHeight() + this.rowHeight() / 2 - itemHeight / 2 + (itemHeight - 13), 0, 0, 109, 13);
                        } else {
                            this.graphics.draw(this.bounds.left + 157 - 109, this.bounds.top + 4 + row * this.rowHeight() + this.rowHeight() / 2 - itemHeight / 2, 0, 0, 109, 13);
                            this.graphics.draw(this.bounds.left + 157 - 109, this.bounds.top + 4 + row * this.rowHeight() + this.rowHeight() / 2 - itemHeight / 2 + (itemHeight - 13), 0, 0, 109, 13);
                        }
                        UiRenderer.setClipRect(GameCanvas.graphics, 0, 0, UiRenderer.screenWidth, UiRenderer.screenHeight);
                    }
                    persistent.onEvent(this.bounds.left + 1 + 2, this.bounds.top + 4 + row * this.rowHeight() + this.rowHeight() / 2, 2);
                    if (this.mode == 1) {
                        persistent.onAction(this.bounds.left + 1 + 2, this.bounds.top + 4 + row * this.rowHeight() + this.rowHeight() / 2, 2);
                    }
                    UiRenderer.setColor(0xFFFFFF);
                    StringBuf label = persistent.getOverlay();
                    Draw.drawString(label, this.bounds.left + 1 + 2 + 16 + 2, this.bounds.top + 4 + row * this.rowHeight() + this.rowHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
                    label.assign(label, "");
                    switch (this.mode) {
                        case 1: {
                            label.append(((Skill) persistent).requiredLevel());
                            break;
                        }
                        case 2: {
                            label.append(((Skill) persistent).getLevel());
                            label.append("\u7ea7");
                            break;
                        }
                        case 3: {
                            label.setText(((Item) persistent).value);
                            break;
                        }
                    }
                    Clip.setEffect(5, UiRenderer.packRgb(210, 207, 135));
                    Draw.drawString(label, this.bounds.right - 1 - 2 - 2, this.bounds.top + 4 + row * this.rowHeight() + this.rowHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
                }
                if (this.pageSize != 3) break;
                TextLayout layout = new TextLayout();
                int panelWidth = Clip.widthOf(this.bounds) - 10;
                Persistent persistent = (Persistent) this.items.getAt(this.selected);
                StringBuf description = new StringBuf(persistent.getPanel().text.replace('\n', '\u0000'));
                Clip.setEffect(0, 0);
                UiRenderer.setColor(UiRenderer.packRgb(210, 207, 135));
                Draw.instance.drawWrapped(description, this.bounds.left + 5, this.bounds.top + 4 + 3 * this.rowHeight(), panelWidth, 20, 1);
            }
        }
        Clip.restoreEffect(effect);
    }

    private void drawFrame() {
        Clip.setEffect(0, 0);
        UiRenderer.setColor(UiRenderer.packRgb(0, 0x58, 178));
        UiRenderer.drawRectOutline(GameCanvas.graphics, this.bounds.left, this.bounds.top, Clip.widthOf(this.bounds) - 1, Clip.heightOf(this.bounds) - 1);
        Clip.setEffect(1, 0x46);
        UiRenderer.drawAt(this.bounds.left + 1, this.bounds.top + 1, Clip.widthOf(this.bounds) - 2, Clip.heightOf(this.bounds) - 2, 0, 0x46);
        Clip.setEffect(0, 0);
    }

    final void draw() {
    	Persistent persistent;
        System.out.println("This is Vega' mstate========" + this.state);
        ClipState effect = Clip.saveEffect();
        UiRenderer.setClipRect(GameCanvas.graphics, this.bounds.left, this.bounds.top, Clip.widthOf(this.bounds) - 1, Clip.heightOf(this.bounds) - 1);
        switch (this.state) {
            case 3: {
                this.drawFrame();
                this.drawList();
                break;
            }
            case 4: {
                this.drawFrame();
                switch (this.mode) {
                    case 1: 
                    case 2: 
                    case 3: {
                        persistent = (Persistent) this.items.getAt(this.selected);
                        persistent.onEvent(Clip.centerXOf(this.bounds) - 8, this.bounds.top + 4, 20);
                        UiRenderer.setColor(0xFFFFFF);
                        Draw.instance.drawWrapped(this.text, Clip.centerXOf(this.bounds), this.bounds.top + 8 + 16, Clip.widthOf(this.bounds) - 6, 1, 2);
                    }
                }
            }
        }
        Clip.restoreEffect(effect);
    }

    final void keyReleased() {
    }
}
;
