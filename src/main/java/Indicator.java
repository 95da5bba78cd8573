/**
 * Tile cursor marker drawn through the shared Theme.cursorView at tileX and tileY, which
 * TileMapManager converts to screen space. render draws frame 0 when selected. When active, it
 * adds the hover frame for the mode (frame 2 in mode 0 unless selected, frame 1 in mode 1), then
 * draws and advances the animation at the tile. When not active, it draws that mode frame without
 * needing hover, with frame 12 on top if hovered. setActive picks the cursor action from mode (2
 * for mode 0, 1 for mode 1) and then reapplies setHovered, which switches the action to 0 when
 * hovered. Because cursorView is shared, reset and these setters change the animation for every
 * indicator.
 */
public final class Indicator
{
    int kind;
    int tileX;
    int tileY;
    int depth;
    short anim;
    short frame;
    int mode;
    boolean hovered;
    boolean selected;
    boolean active;

    Indicator()
    {
        this.mode = 0;
    }

    static void reset()
    {
        Theme.cursorView.setAction(0);
        Theme.cursorView.setLooping(true);
    }

    final void render()
    {
        if(this.selected)
        {
            Theme.cursorView.drawFrame(0, TileMapManager.toLocalX(this.tileX), TileMapManager.toLocalY(this.tileY));
        }

        if(this.active)
        {
            if(this.hovered)
            {
                switch(this.mode)
                {
                    case 0:
                        if(!this.selected)
                        {
                            Theme.cursorView.drawFrame(2, TileMapManager.toLocalX(this.tileX), TileMapManager.toLocalY(this.tileY));
                        }
                        break;
                    case 1:
                        Theme.cursorView.drawFrame(1, TileMapManager.toLocalX(this.tileX), TileMapManager.toLocalY(this.tileY));
                        break;
                }
            }

            int mode = this.mode;
            Theme.cursorView.setPosition(TileMapManager.toLocalX(this.tileX), TileMapManager.toLocalY(this.tileY));
            Theme.cursorView.draw();
            Theme.cursorView.update();
            return;
        }

        switch(this.mode)
        {
            case 0:
                if(!this.selected)
                {
                    Theme.cursorView.drawFrame(2, TileMapManager.toLocalX(this.tileX), TileMapManager.toLocalY(this.tileY));
                }
                break;
            case 1:
                Theme.cursorView.drawFrame(1, TileMapManager.toLocalX(this.tileX), TileMapManager.toLocalY(this.tileY));
                break;
        }

        if(this.hovered)
        {
            Theme.cursorView.drawFrame(12, TileMapManager.toLocalX(this.tileX), TileMapManager.toLocalY(this.tileY));
        }
    }

    final void setHovered(boolean hovered)
    {
        this.hovered = hovered;
        if(this.hovered)
        {
            Theme.cursorView.setAction(0);
        }
    }

    final void setActive(boolean active)
    {
        this.active = active;
        if(this.active)
        {
            switch(this.mode)
            {
                case 0:
                    Theme.cursorView.setAction(2);
                    break;
                case 1:
                    Theme.cursorView.setAction(1);
                    break;
            }
        }

        this.setHovered(this.hovered);
    }
}
