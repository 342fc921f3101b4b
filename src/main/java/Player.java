public class Player extends Piece {
    public int spikesLeft = 0;
    public int lives = 2;
    public int idols = 0;
    public int fuel = 0;
    public int shots = 0;
    int savedState = 0;
    boolean idle = true;
    boolean reservedO = false;
    boolean reservedP = false;
    boolean reservedQ = false;
    boolean deathSeen = false;
    byte requestedDir = -1;
    boolean invincible = false;
    int powerTimer = -1;
    long powerStartTime = -1;
    Piece pendingCell = null;
    boolean alternate = true;
    int pendingFrame = -1;
    byte pendingDirection = -1;
    boolean mirrored = false;

    public Player(LevelMap level, int col, int row, byte mode, boolean flagA, boolean flagB, boolean flagC, boolean flagD) {
        super(level, col, row, mode, false, false, false, false);
    }
    //set the player's position and clear the fuel, shot and spike counters.
    public void setPosition(byte col, byte row) {
        prevCol = -1;
        prevRow = -1;
        this.col = col;
        this.row = row;
        fuel = 0;
        shots = 0;
        spikesLeft = 0;
    }
    //queue a shot in the given direction if there is fuel left.
    public void fire(byte dir) {
        if (fuel > 0) {
            pendingFrame = TileMapView.stepCount-1;
            pendingDirection = dir;
            fuel--;
            level.sequencer.pushMove(col,row, dir, -1, null);
        }
    }
    //try to move or fire into a cell.
    public boolean moveTo(int col, int row, boolean canFire) {
        //get the direction to move/fire.
        byte dir = dirTo(col, row);

        //try to move/fire to the cell.
        boolean moved = enterCell(col, row, canFire);
        //if the move/fire succeeded...
        if (moved) {
            //cache the direction.
            pendingDir = dir;
        } else {
            pendingDir = -1;
        }
        //send back success code.
        return moved;
    }
    //check if the player can move or fire into the cell, then try to do whatever action is needed for the cell.
    public boolean enterCell(int col, int row, boolean canFire) {
        if (canFire) {
            //if the player is firing, fire towards the cell and return.
            fire(dirTo(col, row));
            return false;
        }
        if (!inBounds(col, row)) {
            return false;
        }
        //get the tile in that cell.
        byte ti = level.tiles[col][row];
        //if the tile is an immovable block, return failure.
        if (ti == Tiles.tileBlock) {
            return false;
        }
        //if the player is powered up...
        if (invincible) {
            //if the tile is a target, bomb, or crate...
            if(ti == Tiles.tileTarget || ti == Tiles.tileBomb || ti == Tiles.tileCrate) {
                //destroy the tile to make way.
                level.removeObjectAt(ti, level.hazardTiles, level.wallTiles, null, col, row, false, false);
                //queue the move so the queue can update.
                level.sequencer.queueMove(col,row);
                //return success.
                return true;
            }
        }
        //If the player walks into a shot, bomb, or range tile...
        if (ti == Tiles.tileShot || ti == Tiles.tileBomb || ti > Tiles.tileLimit && ti < Tiles.tilePlayer) {
            //if the player is powered up...
            if (invincible) {
                //get whatever object is at that location.
                Piece piece = level.tileAt(col, row);
                if(piece != null) {
                    //trigger it.
                    piece.triggered = true;
                    //if the piece is in the lower range...
                    if (ti > Tiles.tileLimit && ti < Tiles.rangeLow) {
                        //push the piece so it updates.
                        level.pushableTiles.addElement(piece);
                    }
                }
                //return success.
                return true;
            }
            //if the player isn't powered up, return failure.
            return false;
        }
        //if the player walks directly into a crate tile...
        if (ti == Tiles.tileCrate) {
            //trigger a death.
            level.handleDeath();
            //return failure.
            return false;
        }
        //if the player walks into a gem block, key, unflagged ground tile, box, or door...
        if (ti == Tiles.tileGem || ti == Tiles.tileKey || ti == Tiles.tileGround || ti == Tiles.tileBox || ti == Tiles.tileDoor) {
            //if the tile is a door...
            if(ti == Tiles.tileDoor) {
                //if no spikes are left...
                if(spikesLeft == 0) {
                    //if on the last level, mark the game completed.
                    if(LevelMap.levelIndex == StageData.lastLevel) {
                        GameMidlet.gameCompleted = true;
                    }
                    //end the level and start the next.
                    GameMidlet.instance.endLevel(true, false);
                }
                //return false.
                return false;
            }
            Piece currentTile = level.tileAt(col, row);
            //get the direction to the cell.
            byte dir = dirTo(col, row);
            //if the tile is an unflagged ground tile...
            if (ti == Tiles.tileGround) {
                //try to move into the cell beyond the ground piece...
                boolean changed = moveTo(stepCol(dir, currentTile.linkCol),stepRow(dir, currentTile.linkRow),false);
                //if the move was successful...
                if (changed) {
                    //look up the piece at the ground piece's cell.
                    level.tileAt(currentTile.linkCol, currentTile.linkRow);
                    //reset the position of the player for more accurate positioning.
                    level.resetRequested = true;
                }
                //return success.
                return changed;
            //if the tile is a gem or a box...
            } else if (ti == Tiles.tileGem || ti == Tiles.tileBox) {
                if (!currentTile.tryMove(dir, false)) {
                    return false;
                }
            //if the tile is a key...
            } else if (ti == Tiles.tileKey) {
                //set its push direction.
                currentTile.pendingDir = dir;
                //push
                level.pushableTiles.addElement(currentTile);
                if (invincible) {
                    return true;
                }
                return false;
            }
            else {
                //set the current tile as null.
                currentTile = null;
            }
            //if the current tile isn't null...
            if (currentTile != null) {
                //enqueue the tile so it can be updated.
                level.enqueueTile(currentTile);
                //move normally to the cell.
                return super.moveTo(col, row);
            }
        }
        //if the tile is empty space...
        if(ti == 0 || ti == Tiles.tileSpike || ti == Tiles.tileAmmo || ti == Tiles.tileTarget || ti == Tiles.tileFuel || ti == Tiles.tileIdol) {
            //if the tile is a target...
            if (ti == Tiles.tileTarget) {
                //if the shots is 0...
                if (shots <= 0) {
                    //return failure.
                    return false;
                }
                //else destroy whatever is in the cell.
                level.removeObjectAt(ti, level.hazardTiles, null, null, col, row, false, false);
                //dirty the cell.
                GameMidlet.instance.game.finished.addElement(new Tile(col, row));
                //use up a shot.
                shots--;
            }
            //if the tile is fuel...
            if (ti == Tiles.tileFuel) {
                //dirty the cell.
                GameMidlet.instance.game.finished.addElement(new Tile(col, row));
                //destroy it.
                level.removeObjectAt(ti, level.hazardTiles, null, null, col, row, false, false);
                //increase the player's fuel.
                fuel+=8;
            }
            //if the tile is an idol...
            if (ti == Tiles.tileIdol) {
                //dirty the cell.
                GameMidlet.instance.game.finished.addElement(new Tile(col, row));
                //destory it.
                level.removeObjectAt(ti, level.hazardTiles, null, null, col, row, false, false);
                //increase the idol count.
                idols++;
                //if the idol count is 5...
                if (idols == 5) {
                    //make the player invincible.
                    invincible = true;
                    //start the power timer.
                    powerTimer = 0;
                    //disable player input.
                    GameMidlet.instance.game.inputEnabled = false;
                    //make the player not idle.
                    setIdle(false);
                    //reset the idol counter.
                    idols = 0;
                    GameMidlet.vibrate(2000);
                }
            }
            //if the tile is an ammo crate...
            if (ti == Tiles.tileAmmo) {
                //dirty the cell.
                GameMidlet.instance.game.finished.addElement(new Tile(col, row));
                //destroy it.
                level.removeObjectAt(ti, level.hazardTiles, null, null, col, row, false, false);
                //increase the shots.
                shots++;
            }
            //if the tile is a spike trap...
            if (ti == Tiles.tileSpike) {
                //record the collected cell.
                GameMidlet.instance.game.pending.addElement(new Tile(col, row, level.tileAt(col, row)));
                //destroy it.
                level.removeObjectAt(ti, level.hazardTiles, null, null, col, row, false, false);
                //decrease the spikes left.
                spikesLeft--;
                //if no spikes are left...
                if (spikesLeft == 0) {
                    //if there's a pending piece...
                    if (pendingCell != null) {
                        //set it to animate.
                        pendingCell.animated = true;
                        //push it so it updates.
                        level.pushableTiles.addElement(pendingCell);
                    }
                    GameMidlet.vibrate(6);
                } else {
                    GameMidlet.vibrate(2);
                }
                return false;
            }
            //move to the cell.
            return super.moveTo(col, row);
        }
        //send default result.
        return true;
    }

    //set the idle status of the player.
    void setIdle(boolean state) {
        idle = state;
    }
    //get the idle status of the player.
    boolean getIdle() {
        return idle;
    }
    //get the frame that the player should show.
    Sprite frameFor(int pos) {
        //if the player is powered up and the timer is running...
        if (invincible && powerTimer > -1) {
            //increase the power timer.
            powerTimer++;
            //if the power counter is high enough...
            if (powerTimer > 2) {
                //if the time is still running...
                if (powerTimer <= 11) {
                    //cycle through the two powered up frames.
                    return frames[16+ (powerTimer+1) % 2];
                //if the time is up...
                } else {
                    //reset the timer.
                    powerTimer = -1;
                    //set the power start time to the current time.
                    powerStartTime = System.currentTimeMillis();
                }
            }
        }
        //default frame offset.
        int fc = 0;
        //if the game's frame counter is past 30...
        if (GameMidlet.instance.game.drawCount > 30) {
            //increase the current offset.
            fc++;
            //cancel any pending frames.
            pendingFrame = -1;
        }
        //if there is no pending frame and the player is idle, or the position passed is -1, or there are no additional frames for this tile...
        if ((pendingFrame == -1 && idle) || (pos == -1) || frames.length == 1 || pos >= TileMapView.stepCount) {
            //send the idle frame.
            return frames[fc];
        } else {
            //get the player's pending direction.
            byte dir = pendingDir;
            //if the player has no pending direction...
            if (dir == -1) {
                //if there is a pending frame...
                if (pendingFrame > -1) {
                    //if the player is walking right...
                    if(pendingDirection == Tiles.dirRight) {
                        return frames[15];
                    }
                    //if the player is walking left...
                    if(pendingDirection == Tiles.dirLeft) {
                        return frames[14];
                    }
                    //if the player is walking up...
                    if(pendingDirection == Tiles.dirUp) {
                        return frames[12];
                    }
                    //if the player is walking down...
                    if(pendingDirection == Tiles.dirDown) {
                        return frames[13];
                    }
                }
                //send the default idle frame.
                return frames[fc];

            } else {
                //cancel the pending frame.
                pendingFrame = -1;
                //default sprite sheet offset.
                int offset = 0;
                //if the player is mirrored...
                if (mirrored) {
                    //if the player wanted to walk right...
                    if (dir == Tiles.dirRight) {
                        //make the player walk left.
                        dir = Tiles.dirLeft;
                    }
                    //if the player wanted to walk left...
                    else if (dir == Tiles.dirLeft) {
                        //make the player walk right.
                        dir = Tiles.dirRight;
                    }
                    //if the player wanted to walk up...
                    else if (dir == Tiles.dirUp) {
                        //make the player walk down.
                        dir = Tiles.dirDown;
                    }
                    //if the player wanted to walk down...
                    else if (dir == Tiles.dirDown) {
                        //make the player walk up.
                        dir = Tiles.dirUp;
                    }
                }
                //if the player is walking right...
                if (dir == Tiles.dirRight) {
                    offset = 9;
                }
                //if the player is walking left...
                if (dir == Tiles.dirLeft) {
                    offset = 6;
                }
                //if the player is walking up...
                if (dir == Tiles.dirUp) {
                    offset = 2;
                }
                //if the player is walking down...
                if (dir == Tiles.dirDown) {
                    offset = 4;
                }
                //if the player is walking vertically and the position is 2...
                if ((dir == Tiles.dirUp || dir == Tiles.dirDown) && pos == 2) {
                    //if the boolean alternate is true...
                    if (alternate) {
                        //switch frame to 0.
                        pos = 0;
                        //flip the state of the boolean.
                        alternate = !alternate;
                    } else {
                        //switch to frame 1.
                        pos = 1;
                        //flip the state of the boolean.
                        alternate = !alternate;
                    }
                }
                //get the frame at the offset, and apply the position.
                Sprite sprite = frames[offset + pos];
                //save the level's current frame count.
                savedState = level.frameCount;
                return sprite;
            }
        }
    }
}
