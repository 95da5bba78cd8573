import javax.microedition.lcdui.Graphics;

// Shop screen: category menu, buy/sell item lists and the amount/confirm dialog.
public final class ItemShopScreen extends GameState {
   private ObjectList itemList;
   private Item selectedItem;
   private StringBuf messageText;
   private StringBuf promptText;
   private StringBuf[] iconSprites = new StringBuf[4];
   private int state;
   private int animFrame;
   private int slideStep;
   private int itemCount;
   private int textScroll;
   private int promptKind;
   private int pauseTicks;
   private int panelLeft;
   private int panelTop;
   private int panelWidth;
   private int panelHeight;
   private int panelY;
   private int cursorRow;
   private int scrollRow;
   private int listX;
   private int listY;
   private int titleX;
   private int titleY;
   private int infoX;
   private int infoY;
   private int boxX;
   private int boxY;
   private int boxWidth;
   private int boxHeight;
   private int previousState;
   private int amount;
   private int totalPrice;
   private int subChoice;
   private int subStep;
   private int pendingDir;
   private boolean disposed = false;
   private boolean dialogOpen;
   private boolean selectPressed;
   private boolean useRequested;
   private boolean cancelPressed;
   private boolean downPressed;
   private boolean upPressed;
   private Clip iconSprite;
   private boolean ready;
   private Rect bounds;
   private int tab;
   private byte[] optionDigits = new byte[]{1, 3, 7, 9};
   private int[] cursorHistory = new int[2];
   private int itemTotal;
   private Body commandMenu;
   private boolean listLoaded;

   public ItemShopScreen() {
      this.bounds = new Rect();
      this.bounds.left = GameCanvas.halfWidth - 93;
      this.bounds.top = GameCanvas.halfHeight - 106;
      this.bounds.right = this.bounds.left + 186;
      this.bounds.bottom = this.bounds.top + 212;
      this.panelWidth = 204;
      this.panelHeight = 214;
      this.panelLeft = (GameCanvas.screenWidth - this.panelWidth) / 2;
      this.panelTop = GameCanvas.halfHeight - this.panelHeight / 2;
      if (this.panelTop < 0) {
         this.panelTop = 0;
      }

      if (this.commandMenu != null) {
         this.commandMenu.release();
      }

      this.commandMenu = null;
      this.commandMenu = new Body();
      this.commandMenu.load(5904, true);
   }

   @Override
   final void init() {
      this.ready = false;
      this.promptText = null;
      this.itemList = null;
      UiRenderer.loadEntryImage(4009);
      this.iconSprite = UiRenderer.loadEntryImage(11007);
      this.iconSprites[0] = GameData.getText(195);
      this.iconSprites[1] = GameData.getText(196);
      this.iconSprites[2] = GameData.getText(197);
      this.iconSprites[3] = GameData.getText(198);
      this.messageText = new StringBuf();
      this.listLoaded = true;
      this.state = 0;
      this.previousState = this.state;
      this.animFrame = 0;
      this.slideStep = 0;
      this.itemCount = 0;
      this.pauseTicks = 0;
      this.panelY = 4;
      this.listX = this.panelLeft + 3;
      this.listY = this.panelTop + this.panelHeight - 54;
      this.titleX = this.panelLeft + (this.panelWidth - this.iconSprite.width) / 2;
      this.titleY = this.panelTop + 28;
      this.infoX = this.panelLeft + 69;
      this.infoY = this.listY - 17;
      this.boxX = this.listX;
      this.boxY = this.listY;
      this.boxWidth = 176;
      this.boxHeight = 0;
      this.promptKind = 0;
      this.textScroll = 0;
      this.tab = 0;
      this.cursorHistory[0] = 0;
      this.cursorHistory[1] = 0;
      this.cursorRow = 0;
      this.scrollRow = 0;
      this.itemTotal = 0;
      this.promptText = null;
      this.promptText = StringBuf.newStrBuf(ShopStock.getTitle());
      this.promptText.append(GameCanvas.getString(3325));
      this.dialogOpen = false;
      this.useRequested = false;
      this.amount = 0;
      this.totalPrice = 0;
      this.subChoice = 0;
      this.subStep = 0;
      this.pendingDir = -1;
      this.upPressed = false;
      this.downPressed = false;
      this.selectPressed = false;
      this.cancelPressed = false;
      if (Unit.overlayBody == null) {
         Unit.overlayBody = new Body();
         Unit.overlayBody.load(11302, true);
      }
   }

   @Override
   final void release() {
      if (this.listLoaded) {
         this.itemList = null;
      }

      this.messageText = null;
      this.promptText = null;
      this.iconSprites[2] = null;
      this.iconSprites[1] = null;
      this.iconSprites[0] = null;
      this.iconSprite = null;
      if (Unit.overlayBody != null) {
         Unit.overlayBody.release();
      }

      Unit.overlayBody = null;
      ShopStock.clear();
   }

   @Override
   final void keyReleased() {
   }

   @Override
   final void keyPressed(int elapsed) {
   }

   @Override
   final void keyAction(int keyCode) {
      if (this.state != 1 && this.state != 5) {
         int digit;
         boolean handled;
         // number keys pick a menu entry directly
         if ((digit = KeyMapper.instance.gameCode()) >= 0 && this.state == 0) {
            byte[] entryCounts = new byte[]{4, 2, 2, 0};
            if (digit < entryCounts[this.tab]) {
               this.cursorHistory[this.tab] = digit;
               KeyMapper.instance.cancel(-5);
               this.keyAction(-5);
               handled = true;
            } else {
               handled = false;
            }
         } else {
            handled = false;
         }

         if (handled) {
            return;
         }

         switch (this.state) {
            case 0:
               if (this.tab != 0) {
                  break;
               }

               switch (keyCode) {
                  case -7:
                     this.close();
                     return;
                  case -5:
                     if (this.tab == 0 && this.cursorHistory[this.tab] == 3) {
                        this.open(new SmsStoreScreen());
                        return;
                     }

                     this.previousState = this.state;
                     this.state = 1;
                     this.cursorRow = 0;
                     this.scrollRow = 0;
                     return;
                  case -4:
                     if (this.cursorHistory[this.tab] == 0) {
                        this.cursorHistory[this.tab] = 1;
                        return;
                     }

                     if (this.cursorHistory[this.tab] == 1) {
                        this.cursorHistory[this.tab] = 2;
                        return;
                     }

                     if (this.cursorHistory[this.tab] == 2) {
                        this.cursorHistory[this.tab] = 3;
                        return;
                     }

                     if (this.cursorHistory[this.tab] == 3) {
                        this.cursorHistory[this.tab] = 0;
                        return;
                     }

                     return;
                  case -3:
                     if (this.cursorHistory[this.tab] == 0) {
                        this.cursorHistory[this.tab] = 3;
                        return;
                     }

                     if (this.cursorHistory[this.tab] == 1) {
                        this.cursorHistory[this.tab] = 0;
                        return;
                     }

                     if (this.cursorHistory[this.tab] == 2) {
                        this.cursorHistory[this.tab] = 1;
                        return;
                     }

                     if (this.cursorHistory[this.tab] == 3) {
                        this.cursorHistory[this.tab] = 2;
                        return;
                     }

                     return;
                  case -2:
                     if (this.cursorHistory[this.tab] == 0) {
                        this.cursorHistory[this.tab] = 2;
                        return;
                     }

                     if (this.cursorHistory[this.tab] == 1) {
                        this.cursorHistory[this.tab] = 3;
                        return;
                     }

                     if (this.cursorHistory[this.tab] == 2) {
                        this.cursorHistory[this.tab] = 0;
                        return;
                     }

                     if (this.cursorHistory[this.tab] == 3) {
                        this.cursorHistory[this.tab] = 1;
                        return;
                     }

                     return;
                  case -1:
                     if (this.cursorHistory[this.tab] == 0) {
                        this.cursorHistory[this.tab] = 2;
                        return;
                     }

                     if (this.cursorHistory[this.tab] == 1) {
                        this.cursorHistory[this.tab] = 3;
                        return;
                     }

                     if (this.cursorHistory[this.tab] == 2) {
                        this.cursorHistory[this.tab] = 0;
                        return;
                     }

                     if (this.cursorHistory[this.tab] == 3) {
                        this.cursorHistory[this.tab] = 1;
                        return;
                     }

                     return;
                  default:
                     break;
               }
         }

         if (this.dialogOpen) {
            switch (keyCode) {
               case -4:
                  this.pendingDir = 3;
                  this.downPressed = true;
                  break;
               case -3:
                  this.pendingDir = 2;
                  this.downPressed = true;
                  break;
               case -1:
                  this.pendingDir = 0;
                  this.upPressed = true;
                  break;
               case -2:
                  this.pendingDir = 1;
                  this.upPressed = true;
                  break;
               case 49:
               case -5:
                  this.selectPressed = true;
                  break;
               case -7:
               case 50:
                  this.cancelPressed = true;
            }
         } else {
            switch (this.tab) {
               case 0:
                  switch (keyCode) {
                     case -4:
                        this.pendingDir = 3;
                        this.downPressed = true;
                        break;
                     case -3:
                        this.pendingDir = 2;
                        this.downPressed = true;
                        break;
                     case -1:
                        this.pendingDir = 0;
                        this.upPressed = true;
                        break;
                     case -2:
                        this.pendingDir = 1;
                        this.upPressed = true;
                        break;
                     case -7:
                        this.cancelPressed = true;
                        break;
                     case -5:
                        this.selectPressed = true;
                  }
                  break;
               case 1:
                  switch (keyCode) {
                     case -4:
                     case -3:
                        this.downPressed = true;
                        break;
                     case -2:
                        this.pendingDir = 1;
                        this.upPressed = true;
                        break;
                     case -1:
                        this.pendingDir = 0;
                        this.upPressed = true;
                        break;
                     case -7:
                        this.cancelPressed = true;
                        break;
                     case -5:
                        this.selectPressed = true;
                  }
            }
         }
      }
   }

   private int loadItems(int category) {
      switch (category) {
         case 0:
            if (this.listLoaded) {
               this.itemList = null;
            }

            this.listLoaded = true;
            if (this.cursorHistory[this.tab] == 0) {
               this.itemList = ShopStock.instance.primaryItems();
            } else {
               this.itemList = Bag.instance.primaryItems();
            }

            this.itemTotal = this.itemList.size();
            break;
         case 1:
            if (this.listLoaded) {
               this.itemList = null;
            }

            this.listLoaded = true;
            if (this.cursorHistory[this.tab] == 0) {
               this.itemList = ShopStock.instance.secondaryItems();
            } else {
               this.itemList = Bag.instance.secondaryItems();
            }

            this.itemTotal = this.itemList.size();
            break;
         case 2:
            if (this.listLoaded) {
               this.itemList = null;
            }

            this.itemList = ShopStock.skillList();
            this.listLoaded = false;
            this.itemTotal = this.itemList.size();
            break;
         case 3:
            this.open(StringBuf.newStrBuf(((Exchange)this.itemList.getAt(this.cursorRow)).tilesB));
            break;
         default:
            break;
      }

      return this.itemTotal;
   }

   final boolean isModal() {
      return true;
   }

   @Override
   final boolean isReady() {
      if (this.dialogOpen) {
         if (this.downPressed) {
            if (this.subStep == 0) {
               if (this.cursorHistory[this.tab] == 0) {
                  if (this.pendingDir == 3) {
                     this.amount = Bag.instance.clampBuyAmount(this.selectedItem, this.amount, 1);
                  } else if (this.pendingDir == 2) {
                     this.amount = Bag.instance.clampBuyAmount(this.selectedItem, this.amount, -1);
                  }

                  this.totalPrice = this.selectedItem.getPrice() * this.amount;
               } else if (this.cursorHistory[this.tab] == 1) {
                  if (this.pendingDir == 3) {
                     this.amount = Bag.instance.clampSellAmount(this.selectedItem, this.amount, 1);
                  } else if (this.pendingDir == 2) {
                     this.amount = Bag.instance.clampSellAmount(this.selectedItem, this.amount, -1);
                  }

                  this.totalPrice = ByteCodec.scale(this.selectedItem.getPrice(), GameData.instance.getValue(14)) * this.amount;
               }
            } else if (this.subStep == 1) {
               if (this.pendingDir == 2) {
                  this.subChoice = 0;
               } else if (this.pendingDir == 3) {
                  this.subChoice = 1;
               }
            }

            this.downPressed = false;
         }

         if (this.upPressed) {
            if (this.subStep == 0) {
               if (this.pendingDir == 1) {
                  this.subStep = 1;
               }
            } else if (this.subStep == 1 && this.pendingDir == 0) {
               this.subStep = 0;
            }

            this.upPressed = false;
         }

         if (this.selectPressed) {
            if (this.subStep == 0) {
               this.subStep = 1;
            } else if (this.subStep == 1) {
               if (this.subChoice == 0) {
                  if (this.cursorHistory[this.tab] == 0) {
                     if (this.amount != 0 && Bag.instance.addMoney(-this.totalPrice)) {
                        if (Bag.instance.addItem(this.selectedItem.id, this.amount)) {
                           this.loadItems(this.cursorHistory[this.tab - 1]);
                           String text = new StringBuffer(String.valueOf(this.selectedItem.getName().text)).append(this.amount).append("个\n购买成功！").toString();
                           this.messageText = new StringBuf(text);
                        } else {
                           Bag.instance.addMoney(this.totalPrice);
                           this.messageText.assign(this.messageText, GameCanvas.getString(3329));
                        }
                     } else {
                        this.messageText.assign(this.messageText, GameCanvas.getString(3330));
                     }
                  } else if (this.cursorHistory[this.tab] == 1) {
                     int category = this.cursorHistory[this.tab - 1];
                     this.cursorRow = 0;
                     this.scrollRow = 0;
                     String text = new StringBuffer(String.valueOf(this.selectedItem.getName().text)).append(this.amount).append("个\n出售成功！").toString();
                     this.messageText = new StringBuf(text);
                     Bag.instance.addMoney(this.totalPrice);
                     Bag.instance.removeItem(this.selectedItem, this.amount);
                     this.loadItems(category);
                     if (this.itemTotal == 0) {
                        this.state = 5;
                     }

                     if (this.itemCount > this.itemTotal) {
                        this.itemCount = this.itemTotal;
                     }

                     this.selectedItem = null;
                  }
               } else if (this.subChoice == 1) {
                  this.messageText.assign(this.messageText, GameCanvas.getString(3332));
               }

               this.subStep = 0;
               this.subChoice = 0;
               this.dialogOpen = false;
               this.selectPressed = false;
               this.open(StringBuf.newStrBuf(this.messageText));
               return false;
            }

            this.selectPressed = false;
         }

         if (this.cancelPressed) {
            if (this.subStep == 0) {
               this.subStep = 0;
               this.subChoice = 0;
               this.dialogOpen = false;
            } else if (this.subStep == 1) {
               this.subChoice = 0;
               this.subStep = 0;
            }

            this.cancelPressed = false;
         }

         return true;
      }

      if (this.tab != 0) {
         if (this.tab == 1) {
            if (this.upPressed) {
               if (this.pendingDir == 0) {
                  if (this.cursorRow > 0) {
                     if (this.scrollRow > 0) {
                        --this.scrollRow;
                     }

                     --this.cursorRow;
                     this.textScroll = 0;
                  }
               } else if (this.pendingDir == 1 && this.cursorRow < this.itemTotal - 1) {
                  if (this.scrollRow < 4) {
                     ++this.scrollRow;
                  }

                  ++this.cursorRow;
                  this.textScroll = 0;
               }

               this.upPressed = false;
            }

            if (this.downPressed) {
               if (this.state == 0) {
                  this.cursorHistory[this.tab] = (this.cursorHistory[this.tab] + 1) % 2;
               }

               this.downPressed = false;
            }

            if (this.selectPressed) {
               if (this.state == 0) {
                  if (this.cursorHistory[this.tab - 1] < 2) {
                     if (this.loadItems(this.cursorHistory[this.tab - 1]) > 0) {
                        ++this.state;
                     } else {
                        this.open(GameData.getText(294));
                     }
                  } else if (this.cursorHistory[this.tab] == 0) {
                     if (this.loadItems(this.cursorHistory[this.tab - 1]) > 0) {
                        ++this.state;
                     } else {
                        this.open(GameData.getText(295));
                     }
                  } else {
                     this.cancelPressed = true;
                  }
               } else if (this.state == 4) {
                  if (this.cursorHistory[this.tab - 1] >= 2) {
                     this.selectPressed = false;
                     this.useRequested = true;
                     this.loadItems(3);
                     return false;
                  }

                  this.selectedItem = (Item)this.itemList.getAt(this.cursorRow);
                  if (this.cursorHistory[this.tab] == 0) {
                     this.amount = Bag.instance.clampBuyAmount(this.selectedItem, 1, 0);
                  } else {
                     this.amount = Bag.instance.clampSellAmount(this.selectedItem, 1, 0);
                  }

                  if (this.cursorHistory[this.tab] == 0) {
                     this.totalPrice = this.selectedItem.getPrice() * this.amount;
                  } else if (this.cursorHistory[this.tab] == 1) {
                     this.totalPrice = ByteCodec.scale(this.selectedItem.getPrice(), GameData.instance.getValue(14)) * this.amount;
                  }

                  if (this.totalPrice != 0 && this.amount != 0) {
                     this.dialogOpen = true;
                  } else {
                     this.dialogOpen = false;
                     if (Bag.getCoins() < this.selectedItem.getPrice()) {
                        this.open(GameData.getText(296));
                     } else {
                        this.open(GameData.getText(297));
                     }
                  }
               }

               this.selectPressed = false;
            }

            if (this.cancelPressed) {
               if (this.state == 4) {
                  this.state = 5;
               } else if (this.state == 0) {
                  this.cursorHistory[this.tab] = 0;
                  --this.tab;
                  this.state = 3;
               }

               this.cancelPressed = false;
            }
         }
      }

      if (this.tab == 0) {
         switch (this.state) {
            case 1:
               if (this.slideStep < 7) {
                  this.panelY -= 4;
                  ++this.animFrame;
               } else {
                  this.panelY += 4;
                  --this.animFrame;
               }

               ++this.slideStep;
               if (this.slideStep == 7) {
                  if (this.previousState == 0) {
                     if (this.cursorHistory[this.tab] == 2) {
                        this.promptKind = 34;
                     } else {
                        this.promptKind = 35;
                     }

                     this.promptText.assign(this.promptText, "");
                     this.promptText.append(ShopStock.getTitle());
                     this.promptText.append(" ");
                     this.promptText.append(this.iconSprites[this.cursorHistory[this.tab]]);
                  } else if (this.previousState == 3) {
                     this.promptKind = 0;
                     this.promptText.assign(this.promptText, "");
                     this.promptText.append(ShopStock.getTitle());
                     this.promptText.append(GameCanvas.getString(3333));
                  }
               } else if (this.slideStep == 14) {
                  this.slideStep = 0;
                  this.previousState = this.state;
                  if (this.promptKind == 0) {
                     this.state = 0;
                  } else {
                     this.state = 2;
                  }
               }
               break;
            case 2:
               this.previousState = this.state;
               this.state = 0;
               this.tab = 1;
               break;
            case 3:
               this.slideStep = 0;
               this.previousState = this.state;
               this.state = 1;
               break;
            default:
               break;
         }
      } else if (this.tab == 1) {
         switch (this.state) {
            case 1:
               this.panelY -= 9;
               ++this.animFrame;
               if (this.animFrame > 2) {
                  ++this.state;
               }
               break;
            case 2:
               this.boxY = this.listY - 136 * this.slideStep / 11;
               this.boxHeight = 118 * this.slideStep / 11 + (this.slideStep < 11 ? 8 : 0);
               this.infoY = this.listY - 17 - 136 * this.slideStep / 11;
               ++this.slideStep;
               if (this.slideStep > 11) {
                  ++this.state;
               }
               break;
            case 3:
               int lastRow = 4;
               ++this.itemCount;
               if (this.itemTotal <= 4) {
                  lastRow = this.itemTotal - 1;
               }

               if (this.itemCount > lastRow) {
                  ++this.state;
               }
               break;
            case 4:
               if (this.useRequested) {
                  Exchange skill = (Exchange)this.itemList.getAt(this.cursorRow);
                  skip:
                  if (skill.flagId != -1 && Script.instance.getFlag(skill.flagId) == 0) {
                     // 2130770944 marks an entry without a required item
                     if (skill.costCount != 2130770944) {
                        Item owned;
                        if ((owned = Bag.findItem(skill.costItemId)) == null || owned.count < skill.costCount) {
                           StringBuf message = new StringBuf();
                           Item required;
                           (required = new Item()).load(skill.costItemId);
                           StringBuf requiredName = required.getName();
                           StringBuf formatted = message.format(message, GameCanvas.getString(3387), requiredName.text, new Integer(skill.costCount));
                           GameState.current.open(formatted);
                           break skip;
                        }

                        Bag.instance.removeItem(owned, skill.costCount);
                     }

                     Script.instance.setFlag(skill.flagId, 1);
                     if (skill.tilesC.length > 0) {
                        skill.tilesB = null;
                        skill.tilesB = skill.tilesC;
                        skill.tilesC = null;
                     }

                     Bag.instance.addItem(skill.rewardItemId, skill.rewardCount);
                     Item reward = Bag.findItem(skill.rewardItemId);
                     StringBuf message = new StringBuf();
                     StringBuf rewardName = reward.getName();
                     StringBuf formatted = message.format(message, GameCanvas.getString(3390), rewardName.text);
                     GameState.current.open(formatted);
                  }

                  this.useRequested = false;
               }
               break;
            case 5:
               this.boxY = this.listY - 136 * this.slideStep / 11;
               this.boxHeight = 118 * this.slideStep / 11 + (this.slideStep < 11 ? 8 : 0);
               this.infoY = this.listY - 17 - 136 * this.slideStep / 11;
               this.itemCount = 0;
               --this.slideStep;
               this.textScroll = 0;
               this.cursorRow = 0;
               this.scrollRow = 0;
               if (this.slideStep < 0) {
                  this.state = 6;
               }
               break;
            case 6:
               this.panelY += 9;
               --this.animFrame;
               if (this.animFrame <= 0) {
                  this.state = 0;
               }
               break;
            default:
               break;
         }
      }

      return GameState.isReady(this);
   }

   private static void drawFrame(int x, int y, int width, int height) {
      BoxMover.pen = BoxMover.resetOrigin(BoxMover.pen);
      UiRenderer.setRgb(25, 36, 53);
      BoxMover.fillRegion(BoxMover.pen, x, y, width, height);
      UiRenderer.setRgb(0, 0, 0);
      BoxMover.drawRegion(BoxMover.pen, x + 1, y + 1, width - 2, height - 2);
      UiRenderer.setRgb(88, 99, 108);
      BoxMover.drawRegion(BoxMover.pen, x + 2, y + 2, width - 4, height - 4);
   }

   private static void drawHighlight(int x, int y, int width, int height) {
      Pen pen = BoxMover.resetOrigin(BoxMover.pen);
      UiRenderer.setColor(0xFFFFFF);
      BoxMover.fillRegion(pen, x + 1, y, width - 2, height);
      BoxMover.fillRegion(pen, x, y + 1, width, height - 2);
   }

   private void drawItems() {
      StringBuf text = new StringBuf();
      switch (this.tab) {
         case 0:
            switch (this.state) {
               case 0:
                  int left = (GameCanvas.screenWidth - 120) / 2;
                  for (int i = 0; i < 4; ++i) {
                     UiRenderer.setRgb(125, 121, 103);
                     if (i == this.cursorHistory[this.tab]) {
                        drawHighlight(left + i % 2 * 90 - 30, this.listY + i / 2 * Draw.lineHeight() + 5, 91, Draw.lineHeight() - 1);
                        UiRenderer.setColor(0);
                     }

                     int x = left + i % 2 * 90 - 29;
                     int y = this.listY + 3 + i / 2 * Draw.lineHeight();
                     text.format(text, "%d.", this.optionDigits[i]);
                     Draw.drawString(text, x, y, 4);
                     StringBuf label = GameData.getText(i + 195);
                     TextMetrics metrics = new TextMetrics();
                     Draw.drawString(label, x + Draw.font.measureText(metrics, -1, 0, text.text).width, y + 2, 4);
                  }
                  break;
               default:
                  break;
            }
            return;
         case 1:
            switch (this.state) {
               case 0:
                  int left = (GameCanvas.screenWidth - 120) / 2;
                  for (int i = 0; i < 2; ++i) {
                     UiRenderer.setRgb(125, 121, 103);
                     if (i == this.cursorHistory[this.tab]) {
                        drawHighlight(left + i % 2 * 76 - 15, this.listY + (45 - Draw.lineHeight()) / 2 - 3, 72, Draw.lineHeight() + 6);
                        UiRenderer.setColor(0);
                     }

                     System.out.println("i+++++++++++++++++++++++++++++++++" + i);
                     System.out.println("cursorHistory[0]++++++++++++++++" + this.cursorHistory[0]);
                     text.format(text, "%d.%s", new Integer(this.optionDigits[i]), MenuText.shared.modeOptions[this.cursorHistory[0]][i]);
                     Draw.drawString(text, left + i % 2 * 76 - 10, this.listY + (45 - Draw.lineHeight()) / 2, 4);
                  }
                  return;
               case 4:
                  if (this.cursorHistory[0] < 2) {
                     if (this.itemList.size() == 0) {
                        return;
                     }

                     Item item = (Item)this.itemList.getAt(this.cursorRow);
                     UiRenderer.setRgb(246, 157, 62);
                     text.assign(text, "[");
                     text.append(item.getName());
                     text.append("]");
                     Draw.drawString(text, this.listX + 8, this.listY + 3, 4);
                     StringBuf description = item.getDescription();
                     int x = this.listX + 8 + 6;
                     int y = this.listY + 3 + 19 + 3;
                     int width = GameCanvas.screenWidth - (this.listX + 8 << 1);
                     // description scrolls sideways as a single line
                     String line = description.text.replace('\n', '\u0000').replace('\u0000', ' ');
                     int end = Draw.font.drawScrolling(line, 0, line.length(), x - this.textScroll, y, x, y, width);
                     this.textScroll += 3;
                     if (end <= x + 15) {
                        this.textScroll = -(width - 15);
                     }
                     return;
                  }

                  UiRenderer.setRgb(125, 121, 103);
                  text.assign(text, GameCanvas.getString(3334));
                  Draw.drawString(text, GameCanvas.screenWidth / 2, this.listY + (45 - Draw.lineHeight()) / 2, Graphics.HCENTER);
                  return;
               default:
                  return;
            }
         default:
            break;
      }
   }

   private void drawPanel(int x, int y, int width, int height, int choice, int step) {
      String[] modeNames = MenuText.shared.modeNames;
      String[] buttonLabels = MenuText.shared.buttonLabels;
      int midY = y + (height - 11) / 2;
      StringBuf text = new StringBuf();
      Pen pen;
      BoxMover.resetOrigin(pen = BoxMover.pen);
      UiRenderer.setColor(0);
      BoxMover.fillRegion(pen, x, y - 1, width + 5, height + 6);
      UiRenderer.setRgb(41, 41, 41);
      BoxMover.fillRegion(pen, x, y, width, height);
      UiRenderer.setRgb(88, 99, 108);
      BoxMover.drawRegion(pen, x - 1, y - 1, width + 2, height + 2);
      UiRenderer.setColor(0);
      BoxMover.drawRegion(pen, x - 2, y - 2, width + 4, height + 4);
      UiRenderer.setRgb(88, 99, 108);
      BoxMover.drawRegion(pen, x - 3, y - 3, width + 6, height + 6);
      BoxMover.drawRegion(pen, x + (width - 54) / 2 - 1, midY - 3, 54, Draw.lineHeight());
      UiRenderer.setColor(0);
      BoxMover.fillRegion(pen, x + (width - 54) / 2, midY - 4, 54, Draw.lineHeight() - 2);
      UiRenderer.setColor(0xFFFF00);
      UiRenderer.drawText(GameCanvas.graphics, new StringBuffer(String.valueOf(this.totalPrice)).toString(), x + (width - 54) / 2 + 52, midY - 3, 8);
      UiRenderer.setColor(0xFFFFFF);
      if (step == 0) {
         this.commandMenu.drawFrame(1, x + width / 2 - 37 + 80, midY - (Draw.lineHeight() + 6) + 6);
         text.format(text, "%d", this.amount);
         Draw.drawString(text, x + width / 2 - 27 + 70, midY - (Draw.lineHeight() + 6), Graphics.HCENTER);
         text.format(text, GameCanvas.getString(3335), modeNames[this.cursorHistory[1]]);
         Draw.drawString(text, x + width / 2 + 30 - 45, midY - (Draw.lineHeight() + 6), Graphics.HCENTER);
      } else if (step == 1) {
         text.format(text, GameCanvas.getString(3336), this.amount);
         Draw.drawString(text, x + width / 2 - 26 + 75, midY - (Draw.lineHeight() + 6), Graphics.HCENTER);
         text.format(text, GameCanvas.getString(3335), modeNames[this.cursorHistory[1]]);
         Draw.drawString(text, x + width / 2 + 27 - 36, midY - (Draw.lineHeight() + 6), Graphics.HCENTER);
      }

      for (int i = 0; i < 2; ++i) {
         if (step == 1 && choice == i) {
            drawHighlight(x + width / 2 - 27 - 15 + choice * 54, midY + 11 + 9, 30, Draw.lineHeight());
            UiRenderer.setColor(0);
         } else {
            UiRenderer.setColor(0xFFFFFF);
         }

         text.assign(text, buttonLabels[i]);
         Draw.drawString(text, x + width / 2 - 27 + i * 54, midY + 11 + 10, Graphics.HCENTER);
      }
   }

   @Override
   final void draw() {
      UiRenderer.drawSoftkeys(GameCanvas.getString(3412), null);
      Rect savedClip = UiRenderer.clipTo(this.panelLeft, this.panelTop, this.panelWidth, this.panelHeight);
      UiRenderer.setColor(0);
      UiRenderer.fillScreenRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 49);
      UiRenderer.placeEntry(this.iconSprite, this.titleX, this.titleY, 0);

      // title banner
      String title = this.promptText.text;
      int[] size = new int[2];
      Draw.font.measure(size, new StringBuf(title), 0, this.panelWidth);
      int textWidth = size[0];
      int length = title.length();
      size[0] += 62;
      int bannerX = (this.panelWidth - size[0]) / 2 + this.panelLeft;
      int bannerY = this.panelY + this.panelTop;
      int textX = (this.panelWidth - textWidth) / 2 + this.panelLeft;
      int textY = bannerY + (22 - Draw.lineHeight()) / 2;
      if (WindowPainter.instance.drawBanner(bannerX, bannerY, size[0], null, 4)) {
         UiRenderer.setColor(0);
         Draw.font.drawClipped(new StringBuf(title), length, 0, textX + 1, textY + 2, textWidth, 4);
         UiRenderer.setRgb(194, 186, 173);
         Draw.font.drawClipped(new StringBuf(title), length, 0, textX, textY + 1, textWidth, 4);
      }

      this.commandMenu.drawFrame(0, this.infoX, this.infoY);
      UiRenderer.drawNumber(Bag.getCoins(), this.infoX - 10, this.infoY - 1, 1);

      // list box with scroll bar
      int listHeight = this.boxHeight + 15;
      Pen pen = BoxMover.resetOrigin(BoxMover.pen);
      if (this.boxWidth > 0 && listHeight > 0) {
         drawFrame(this.boxX, this.boxY, this.boxWidth, listHeight);
         if (this.itemTotal > 1) {
            int thumbOffset = (listHeight - 8 - 4 - 6) * this.cursorRow / (this.itemTotal - 1);
            BoxMover.drawRegion(pen, this.boxX + this.boxWidth - 10, this.boxY + 4, 6, listHeight - 8);
            BoxMover.fillRegion(pen, this.boxX + this.boxWidth - 8, this.boxY + 6 + thumbOffset, 2, 6);
         }
      }

      int rowX = this.boxX + 7;
      int rowY = this.boxY + (118 - (5 + Draw.lineHeight() * 6)) / 2 + 2 + 7;
      if (this.itemCount > 0) {
         String leftHeader = GameData.getText(199 + (this.cursorHistory[0] << 1)).text;
         int leftLength = leftHeader.length();
         UiRenderer.setRgb(245, 220, 135);
         Draw.font.drawClipped(new StringBuf(leftHeader), leftLength, 0, rowX, rowY, 82, 4);
         String rightHeader = GameData.getText(200 + (this.cursorHistory[0] << 1)).text;
         int rightLength = rightHeader.length();
         Draw.font.drawClipped(new StringBuf(rightHeader), rightLength, 0, rowX + this.boxWidth - 25 - 25, rowY, 82, 8);
         rowY += Draw.lineHeight();
         BoxMover.fillRegion(BoxMover.resetOrigin(BoxMover.pen), rowX - 3, rowY, this.boxWidth - 19, 1);
         ++rowY;
      }

      int firstRow = this.cursorRow - this.scrollRow;
      if (this.itemCount != 0) {
         if (this.cursorHistory[0] < 2) {
            for (int row = 0; row < this.itemCount; ++row) {
               Item item = (Item)this.itemList.getAt(row + firstRow);
               int price = item.getPrice();
               if (this.cursorHistory[1] == 1) {
                  price = ByteCodec.scale(price, GameData.instance.getValue(14));
               }

               UiRenderer.setRgb(172, 165, 132);
               if (this.state == 4 && row == this.scrollRow) {
                  drawHighlight(rowX - 3, rowY - 2 + this.scrollRow * Draw.lineHeight(), this.boxWidth - 19, Draw.lineHeight() + 2);
                  UiRenderer.setColor(0);
               }

               StringBuf name;
               Draw.drawString(name = item.getName(), rowX, rowY + row * Draw.lineHeight(), 4);
               name.format(name, "%d", price);
               UiRenderer.drawNumber(price, rowX + this.boxWidth - 23, rowY + row * Draw.lineHeight() + 5, 1);
            }
         } else {
            IconSlot slot = new IconSlot();

            for (int row = 0; row < this.itemCount; ++row) {
               Exchange skill = (Exchange)this.itemList.getAt(row + firstRow);
               UiRenderer.setRgb(172, 165, 132);
               if (this.state == 4 && row == this.scrollRow) {
                  drawHighlight(rowX - 3, rowY - 2 + this.scrollRow * Draw.lineHeight(), this.boxWidth - 19, Draw.lineHeight() + 2);
                  UiRenderer.setColor(0);
               }

               slot = Unit.layoutIcon(slot, 16, 16, 5, 10, skill.iconId);
               Draw.drawString(skill.tilesA, rowX + 2, rowY + row * Draw.lineHeight(), 4);
               Draw.drawString(new StringBuf(new StringBuffer(String.valueOf(skill.percent)).append("%").toString()), rowX + this.boxWidth - 25, rowY + row * Draw.lineHeight(), 8);
            }
         }
      }

      drawFrame(this.listX, this.listY, GameCanvas.screenWidth - (this.listX << 1), 50);
      this.drawItems();
      if (this.dialogOpen) {
         int dialogHeight = 35 + (Draw.lineHeight() << 1);
         this.drawPanel(this.panelLeft + 20, this.panelTop + (this.panelHeight - dialogHeight) / 2, this.panelWidth - 40, dialogHeight, this.subChoice, this.subStep);
      }

      UiRenderer.clipTo(savedClip);
      UiRenderer.setClipRect(GameCanvas.graphics, 0, 0, UiRenderer.screenWidth, UiRenderer.screenHeight);
   }
}
