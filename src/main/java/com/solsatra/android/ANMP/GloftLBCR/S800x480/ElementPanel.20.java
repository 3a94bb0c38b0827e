package com.solsatra.android.ANMP.GloftLBCR.S800x480;

/**
 * Static helpers that draw and hit-test rows of menu elements; each row is a short array whose
 * field 0 holds the element type.
 */
public final class ElementPanel implements DeviceFlags, LayoutCoordinates
{


    /**
     * Item ids per group; row i belongs to groupIds[i], and only its first groupSizes[i] entries
     * are searched.
     */
    private static short[][] itemIds;

    private static short[] groupSizes;

    /**
     * Per-group offsets added to the base string index in getItemName.
     */
    private static short[] groupOffsets;


   public static int[] groupIds;

    /** Flag do menu */
     public static boolean menuActive;
    /** Array de todos os elementos do menu */
    private static short[][][] actionTable = null;



    
    
    /** Desenha um vetor de elementos de menu */
    private static void drawBasicEntries(javax.microedition.lcdui.ad g, int layerMode, int toggle, int selectedIdx, short[][] elements)
    {
        // A null list draws nothing; unlike drawAllEntries, the render mode and clip are left as
        // they are.
        if(elements == null)
            return;
        
        for(int i = 0; i < elements.length; i++)
        {
            // Types: 24 text, 22 image, 23 bar, 27 icon, 21 hit box; any other type is skipped.
            switch(elements[i][0])
            {
                case 24:
                    drawTextItem(g, layerMode, toggle, selectedIdx, elements[i], null);
                    break;

                case 22:
                    drawImage(g, layerMode, toggle, selectedIdx, elements[i]);
                    break;

                case 23:
                    drawBar(g, layerMode, toggle, selectedIdx, elements[i]);
                    break;

                

                case 27:
                    drawIcon(g, layerMode, toggle, selectedIdx, elements[i]);
                    break;

                case 21:
                    drawHitBox(g, layerMode, toggle, selectedIdx, elements[i]);
                    break;
            }
        }
    }

    private static void drawAllEntries(javax.microedition.lcdui.ad g, int layerMode, int toggle, int selectedIdx, short[][] elements)
    {
       // Render mode and clip are reset to the full screen before the null check, so they are
       // reset even when there is nothing to draw.
       GLLib.setRenderMode(0);
        GLLib.setClipRect(0.0f, 0.0f, GameConfig.screenWidth, GameConfig.screenHeight);
        
        if(elements == null)
            return;
        
    
        
        
    	
        for(int i = 0; i < elements.length; i++)
        {
            switch(elements[i][0])
            {
                
                // Texto
                case 24:
                    drawTextItem(g, layerMode, toggle, selectedIdx, elements[i], null);
                    break;

                // Imagem
                case 22:
                    drawImage(g, layerMode, toggle, selectedIdx, elements[i]);
                    break;

                // Barra de progresso
                case 23:
                    drawBar(g, layerMode, toggle, selectedIdx, elements[i]);
                    break;   

                case 27:
                    drawIcon(g, layerMode, toggle, selectedIdx, elements[i]);
                    break;

                case 21:
                    drawHitBox(g, layerMode, toggle, selectedIdx, elements[i]);
                    break;
            }
        }
    }

    /** Desenha um vetor de elementos de menu com os textos de pontos */
    private static void drawPopupEntries(javax.microedition.lcdui.ad g, int layerMode, int toggle, int selectedIdx, short[][] elementArray)
    {
        if(elementArray == null)
            return;

        for(int i = 0; i < elementArray.length; i++)
        {
            switch(elementArray[i][0])
            {
                case 21:
                    // Visibility flag: 1 hides the element in score mode, 2 hides it outside score
                    // mode, any other value always draws it; the flag column differs by type (11,
                    // 12, 14 or 17).
                    if(elementArray[i][11] == 1 && GameState.scoreMode ||
                       elementArray[i][11] == 2 && !GameState.scoreMode)
                        break;

                    drawHitBox(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;

                case 22:
                    if(elementArray[i][12] == 1 && GameState.scoreMode ||
                       elementArray[i][12] == 2 && !GameState.scoreMode)
                        break;

                    drawImage(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;

                case 23:
                    if(elementArray[i][12] == 1 && GameState.scoreMode ||
                       elementArray[i][12] == 2 && !GameState.scoreMode)
                        break;

                    drawBar(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;

                case 24:
                    if(elementArray[i][14] == 1 && GameState.scoreMode ||
                       elementArray[i][14] == 2 && !GameState.scoreMode)
                        break;

                    // Field 13 selects how the text is shown; kinds not listed here are drawn
                    // every frame.
                    switch(elementArray[i][13])
                    {
                        case 0:
                            // The division by 8 makes the text blink, shown for 8 frames and
                            // hidden for the next 8, e.g. frames 0 to 7 drawn, 8 to 15 not.
                            if(!GameState.scoreMode)
                                if((GameState.frameCounter / 8 % 2) == 0)
                                    drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);
                            break;

                        case 10:
                            // Each popup row holds kind, slot and y offset; only kind 1 popups are
                            // drawn by this text entry, and null rows are skipped.
                            if(GameState.scoreMode && GameState.scorePopups != null)
                            {
                                for(int j = 0; j < GameState.scorePopups.length; j++)
                                {
                                    if(GameState.scorePopups[j] != null && GameState.scorePopups[j][0] == 1)
                                    {
                                        int[] pos = GameState.getSlotPosition(GameState.scorePopups[j][1], true);
                                        // toggle is added to the x and selectedIdx to the y, so
                                        // the popup follows the same offset as the rest of the
                                        // layer.
                                        drawTextItem(g, layerMode, toLocalX(pos[0] + toggle),
                                                     pos[1] + GameState.scorePopups[j][2] + selectedIdx, elementArray[i], null);
                                    }
                                }
                            }
                            break;

                        case 11:
                            if(GameState.scoreMode && GameState.scorePopups != null)
                            {
                                for(int j = 0; j < GameState.scorePopups.length; j++)
                                {
                                    if(GameState.scorePopups[j] != null && GameState.scorePopups[j][0] == 2)
                                    {
                                        int[] pos = GameState.getSlotPosition(GameState.scorePopups[j][1], false);
                                        drawTextItem(g, layerMode, toLocalX(pos[0] + toggle),
                                                     toLocalY(pos[1] + GameState.scorePopups[j][2] + selectedIdx), elementArray[i], null);
                                    }
                                }
                            }
                            break;

                        case 12:
                            // Kind 12 blinks like kind 0, but only in score mode.
                            if(GameState.scoreMode)
                                if((GameState.frameCounter / 8 % 2) == 0)
                                    drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);
                            break;

                        case 13:
                            if(GameState.scoreMode && GameState.scorePopups != null)
                            {
                                for(int j = 0; j < GameState.scorePopups.length; j++)
                                {
                                    if(GameState.scorePopups[j] != null && GameState.scorePopups[j][0] == 3)
                                    {
                                        int[] pos = GameState.getSlotPosition(GameState.scorePopups[j][1], false);
                                        drawTextItem(g, layerMode, toLocalX(pos[0] + toggle),
                                                     toLocalY(pos[1] + GameState.scorePopups[j][2] + selectedIdx), elementArray[i],
                                                     new StringBuffer().append(GameState.getLabel(elementArray[i][11])).append(" -1").toString());
                                    }
                                }
                            }
                            break;

                        default:
                            drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);
                            break;
                    }
                    break;

                case 25:
                    if(elementArray[i][14] == 1 && GameState.scoreMode ||
                       elementArray[i][14] == 2 && !GameState.scoreMode)
                        break;

                    drawLabel(g, layerMode, toggle, selectedIdx, elementArray[i], new StringBuffer().append(GameState.scoreValue).toString());
                    break;

                case 27:
                    if(elementArray[i][17] == 1 && GameState.scoreMode ||
                       elementArray[i][17] == 2 && !GameState.scoreMode ||
                       elementArray[i][16] == 1000 && !GameState.scoreMode)
                        break;

                    drawIcon(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;

                case 28:
                    if(elementArray[i][17] == 1 && GameState.scoreMode ||
                       elementArray[i][17] == 2 && !GameState.scoreMode)
                        break;

                    drawPanelItem(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;
            }
        }
    }

    /** Desenha um vetor de elementos de menu ignorando alguns estados */
    private static void drawFlaggedEntries(javax.microedition.lcdui.ad g, int layerMode, int toggle, int selectedIdx, short[][] elementArray)
    {
        if(elementArray == null)
            return;
        
        for(int i = 0; i < elementArray.length; i++)
        {
          
                switch(elementArray[i][0])
                {
                    case 23:
                        if(elementArray[i][12] == 1 && GameState.scoreMode)
                            break;
                        
                        if(elementArray[i][12] == 2 && !GameState.scoreMode)
                            break;

                        drawBar(g, layerMode, toggle, selectedIdx, elementArray[i]);
                        break;

                    case 27:
                        if(elementArray[i][17] == 1 && GameState.scoreMode)
                            break;

                        else if(elementArray[i][17] == 2 && !GameState.scoreMode)
                            break;

                        else if(elementArray[i][16] == 1000 && !GameState.scoreMode)
                            break;
                        else
                        {
                            // Icons 10 to 14 are left out of this view; every other icon passes on
                            // to drawIcon.
                            switch(elementArray[i][16])
                            {
                                // Nao desenha os icones 10 a 14
                                case 10:
                                    break;

                                case 11:
                                    break;

                                case 12:
                                    break;

                                case 13:
                                    break;

                                case 14:
                                    break;

                                default:
                                    drawIcon(g, layerMode, toggle, selectedIdx, elementArray[i]);
                                    break;
                            }
                        }
                        break;

                    case 21:
                        if(elementArray[i][11] == 1 && GameState.scoreMode ||
                           elementArray[i][11] == 2 && !GameState.scoreMode)
                            break;

                        drawHitBox(g, layerMode, toggle, selectedIdx, elementArray[i]);
                        break;

                 
                    case 22:
                        if(elementArray[i][12] == 1 && GameState.scoreMode ||
                           elementArray[i][12] == 2 && !GameState.scoreMode)
                            break;

                        drawImage(g, layerMode, toggle, selectedIdx, elementArray[i]);
                        break;

                    case 24:
                        if(elementArray[i][14] == 1 && GameState.scoreMode ||
                           elementArray[i][14] == 2 && !GameState.scoreMode)
                            break;

                        switch(elementArray[i][13])
                        {
                            case 0:
                                if(!GameState.scoreMode)
                                    if((GameState.frameCounter / 8 % 2) == 0)
                                        drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);
                                break;

                            case 1:
                                if(GameState.scoreMode)
                                {
                                    if(GameState.scorePopups != null)
                                    {
                                        for(int j = 0; j < GameState.scorePopups.length; j++)
                                        {
                                            if(GameState.scorePopups[j] != null)
                                                if(GameState.scorePopups[j][0] == 2)
                                                    drawTextItem(g, layerMode, GameState.scorePopups[j][1] + toggle,
                                                                 GameState.scorePopups[j][2] + 330 + selectedIdx, elementArray[i], null);
                                        }
                                    }
                                }
                                break;

                            case 2:
                                if(GameState.scoreMode)
                                {
                                    if(GameState.scorePopups != null)
                                    {
                                        for(int j = 0; j < GameState.scorePopups.length; j++)
                                        {
                                            if(GameState.scorePopups[j] != null)
                                            {
                                                // Kind 0 popups read "+2" and kind 1 read "-1";
                                                // other kinds draw nothing.
                                                if(GameState.scorePopups[j][0] == 0)
                                                    drawTextItem(g, layerMode, toLocalX(GameState.scorePopups[j][1] + toggle),
                                                                 GameState.scorePopups[j][2] + 330 + selectedIdx, elementArray[i], "+2");
                                                else if(GameState.scorePopups[j][0] == 1)
                                                    drawTextItem(g, layerMode, toLocalX(GameState.scorePopups[j][1] + toggle),
                                                                 GameState.scorePopups[j][2] + 330 + selectedIdx, elementArray[i], "-1");
                                            }
                                        }
                                    }
                                }
                                break;

                            default:
                                drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);
                                break;
                        }

                        break;

                    case 25:
                        if(elementArray[i][14] == 1 && GameState.scoreMode ||
                           elementArray[i][14] == 2 && !GameState.scoreMode)
                            break;

                        // The score is formatted through formatNumber with 2 as its second
                        // argument before it is drawn.
                        StringBuffer gainText = new StringBuffer().append(GameState.formatNumber(GameState.scoreValue, 2));
                        drawLabel(g, layerMode, toggle, selectedIdx, elementArray[i], gainText.toString());
                        
                        break;

                case 28:
                    if(elementArray[i][17] == 1 && GameState.scoreMode ||
                       elementArray[i][17] == 2 && !GameState.scoreMode)
                        break;

                    drawPanelItem(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;
            }
        }
    }


    /** Verifica se o usuario tocou em algum elemento */
    private static boolean processTriggers(int layerMode, int param1, int param2, short[][] elementArray, int pressType, boolean CanModify)
    {
        // While the menu is active the touch goes to resolveModeChoice and the method reports it
        // handled, without looking at the elements.
        if(menuActive)
            resolveModeChoice(36, param1, param2, pressType, CanModify);
        else if(elementArray == null)
            return false;
        else
        {
            // Hit testing runs from the last element to the first, the reverse of drawing, so the
            // element painted on top gets the touch first.
            for(int i = elementArray.length - 1; i >= 0; i--)
            {
                switch(elementArray[i][0])
                {
                    case 27:

                    case 28:
                        

                        // In this loop the element at index 10 is skipped while hideExtraOption is
                        // set, so it can be neither hit nor block the touch from reaching lower
                        // elements.
                        if(i == 10 && GameState.hideExtraOption)
                            continue;

                        if(touchObjectAt(layerMode, param1, param2, elementArray[i], pressType, true))
                        {
                            
                            // With CanModify false a hit is still reported as handled but has no
                            // side effects, so callers can test for a hit without acting on it.
                            if(CanModify) 
                            {
                                
                                if(elementArray[i][7] == 4)
                                {
                                    QuestManager.onEndOk();
                                    GameState.playSound(35, 1);
                                }

                                // Action 59 works only at level 0 or from level 13 up; at other
                                // levels the hit is still consumed with no effect.
                                if(elementArray[i][7] == 59 &&
                                    (GameState.currentLevel >= 13 || GameState.currentLevel == 0))
                                {
                                    GameState.playSound(23, 1);
                                    // When the feature is not available, the stage text is shown
                                    // and the method returns before the unlock check runs.
                                    if(!GameState.isFeatureAvailable())
                                    {
                                        showStageText(1, 13437, true);
                                        return true; 
                                    }

                                    if(!GameState.isUnlocked(1))
                                        GameState.showUnlockPrompt();
                                    else
                                        GameState.openFeature();
                                }
                            }
                            
                            // Any hit on type 27 or 28 ends the scan, even when its action is not
                            // one of those handled above.
                            return true;
                        }
                        break;

                }
            }

            return false;
        }

        return true;
    }

    /** Verifica se o usuario tocou em algum elemento e trata a saida do menu */
    private static boolean processExitTriggers(int layerMode, int param1, int param2, short[][] elementArray, int pressType, boolean CanModify)
    {
        // Same routing as processTriggers, but action 4 also closes the state and runs the pending
        // return action.
        if(menuActive)
            resolveModeChoice(36, param1, param2, pressType, CanModify);
        else if(elementArray == null)
            return false;
        else
        {
            for(int i = elementArray.length - 1; i >= 0; i--)
            {
                switch(elementArray[i][0])
                {
                    case 27:

                    case 28:
                        // Here the hidden option sits at index 7, not 10 as in processTriggers, so
                        // the two menus must keep their element order in step with these indexes.
                        if(i == 7 && GameState.hideExtraOption)
                            continue;

                        if(touchObjectAt(layerMode, param1, param2, elementArray[i], pressType, true))
                        {
                            if(!CanModify)
                                return true;

                            short clickType = elementArray[i][7];

                            if(clickType == 4)
                            {
                                // The current state is left before any return action runs, so
                                // every branch below starts from a state that has already been
                                // closed.
                                GameState.leaveState(GameState.currentState);
                                GameState.playSound(35, 1);

                                switch(GameState.returnAction)
                                {
                                    case 0:
                                        boolean resume;
                                        // Resuming needs both resume not blocked and track type 5;
                                        // elapsed time is truncated to whole seconds, e.g. 12345
                                        // ms becomes 12.
                                        if(!GameState.resumeBlocked && GameState.getTrackType(GameState.currentTrack) == 5)
                                        {
                                            if(GameState.previousState != 26)
                                                GameState.elapsedSeconds = (int) (GameState.elapsedMillis / 1000L);
                                            resume = true;
                                        }
                                        else
                                            resume = false;

                                        // When the previous state is 26 the resume state 34 is
                                        // skipped and play returns straight to state 26, even if
                                        // resume was true.
                                        if(resume && GameState.previousState != 26)
                                        {
                                            GameState.changeState(34, true);
                                            return true;
                                        }

                                        GameState.changeState(GameState.previousState, false);
                                        return true;

                                    // Modes 1 and 2 set returnAction back to 0 after acting, so
                                    // the next exit takes the normal path unless something sets it
                                    // again.
                                    case 1:
                                        resetLayout(true);
                                        GameState.returnAction = 0;
                                        return true;

                                    case 2:
                                        GameState.restartRace(true);
                                        GameState.returnAction = 0;
                                        return true;

                                    default:
                                        return true;
                                }
                            }

                            if(clickType == 59 &&
                                (GameState.currentLevel >= 13 || GameState.currentLevel == 0))
                            {
                                GameState.playSound(23, 1);
                                if(!GameState.isFeatureAvailable())
                                {
                                    showStageText(1, 13437, true);
                                    return true;
                                }

                                if(!GameState.isUnlocked(1))
                                    GameState.showUnlockPrompt();
                                else
                                    GameState.resumeFeature();

                                return true;
                            }

                            // Outros cliques seguem para os proximos elementos
                        }
                        break;
                }
            }

            return false;
        }

        return true;
    }

    /** Verifica se o usuario tocou em algum elemento */
    private static boolean checkTypedHit(int layerMode, int param1, int param2, short[][] elementArray, int pressType, boolean CanModify)
    {
        if(elementArray == null)
            return false;

        for(int i = elementArray.length - 1; i >= 0; i--)
        {
            switch(elementArray[i][0])
            {
                case 28:
                    if(touchObjectAt(layerMode, param1, param2, elementArray[i], pressType, true))
                    {
                        if(CanModify)
                            if(elementArray[i][7] == 4)
                            {
                                // The selection callback gets the layer, the element type and
                                // field 17 of the element.
                                GameState.onEntrySelected(layerMode, elementArray[i][0], elementArray[i][17]);
                                GameState.playSound(35, 1);
                            }
                        return true;
                    }

                    break;

                case 27:
                    if(touchObjectAt(layerMode, param1, param2, elementArray[i], pressType, true))
                        return true;

                    break;

                case 24:
                    // Text elements use touchObject and bars use checkTouch, unlike icons and
                    // panels, which go through touchObjectAt.
                    if(touchObject(layerMode, param1, param2, elementArray[i], pressType))
                        return true;

                    break;

                case 23:
                    if(checkTouch(layerMode, param1, param2, elementArray[i], pressType))
                        return true;

                    break;
            }
        }

        return false;
    }

    private static boolean checkBasicTouch(int layerMode, int param1, int param2, short[][] elementArray, int pressType, boolean CanModify)
    {
        if(elementArray == null)
            return false;

        for(int i = elementArray.length - 1; i >= 0; i--)
        {
            switch(elementArray[i][0])
            {
               

                case 27:
                    // Type 27 elements can be hit only while setting 8 equals 1; otherwise touches
                    // pass through them.
                    if(GameState.settings[8] != 1)
                        break;

                    if(touchObjectAt(layerMode, param1, param2, elementArray[i], pressType, true))
                        return true;

                    break;

                case 24:
                    if(touchObject(layerMode, param1, param2, elementArray[i], pressType))
                        return true;

                    break;

                case 23:
                    if(checkTouch(layerMode, param1, param2, elementArray[i], pressType))
                        return true;

                    break;
            }
        }

        return false;
    }

    /** Devolve o texto de um item pelo seu id, procurando no grupo id / 100 */
    public static String getItemName(int itemId, boolean flag)
    {
        // The group is the id divided by 100, e.g. item 1203 is looked up in group 12.
        int group = itemId / 100;

        // groupIds, groupSizes, groupOffsets and itemIds are parallel arrays indexed by group;
        // groupIds must be loaded before this is called.
        for(int i = 0; i < groupIds.length; i++)
        {
            if(group == groupIds[i])
            {
                for(int j = 0; j < groupSizes[i]; j++)
                {
                    // The string index is offset plus position, e.g. a group offset of 5 and
                    // position 3 give index 9224; with repeated group ids the first match wins.
                    if(itemId == itemIds[i][j])
                        return GameState.getString(groupOffsets[i] + 9216 + j, flag);
                }
            }
        }

        // An id in no group, or in a group without that id, falls back to the string at index
        // 9216.
        return GameState.getString(9216, flag);
    }

    /** Desenha um vetor de elementos mostrando o estato do jogo */
    private static void drawStateEntries(javax.microedition.lcdui.ad g, int layerMode, int toggle, int selectedIdx, short[][] elementArray)
    {
        if(elementArray == null)
            return;
        
        for(int i = 0; i < elementArray.length; i++)
        {
            switch(elementArray[i][0])
            {
                case 23:
                    if(elementArray[i][12] == 1 && GameState.scoreMode)
                        break;
                    
                    if(elementArray[i][12] == 2 && !GameState.scoreMode)
                        break;

                    drawBar(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;

                case 27:
                    if(elementArray[i][17] == 1 && GameState.scoreMode)
                        break;

                    else if(elementArray[i][17] == 2 && !GameState.scoreMode)
                        break;

                    else if(elementArray[i][16] == 1000 && !GameState.scoreMode)
                        break;

                    else
                    {
                        switch(elementArray[i][16])
                        {
                            // Icon kinds 2, 3 and 4 pick slot types 6, 8 and 7, in that order; the
                            // icon is drawn once for each matching slot.
                            case 2:
                                for(int j = 0; j < GameState.slotTypes.length; j++)
                                {
                                    if(GameState.slotTypes[j] == 6)
                                        drawIcon(g, layerMode, toLocalX(GameState.slotX + j * 134 + toggle),
                                                 toLocalY(GameState.slotY + GameState.slotOffsetY + 35 + selectedIdx), elementArray[i]);
                                }
                                break;

                            case 3:
                                for(int j = 0; j < GameState.slotTypes.length; j++)
                                {
                                    if(GameState.slotTypes[j] == 8)
                                        drawIcon(g, layerMode, toLocalX(GameState.slotX + j * 134 + toggle),
                                                 toLocalY(GameState.slotY + GameState.slotOffsetY + 35 + selectedIdx), elementArray[i]);
                                }
                                break;

                            case 4:
                                for(int j = 0; j < GameState.slotTypes.length; j++)
                                {
                                    if(GameState.slotTypes[j] == 7)
                                        drawIcon(g, layerMode, toLocalX(GameState.slotX + j * 134 + toggle),
                                                 toLocalY(GameState.slotY + GameState.slotOffsetY + 35 + selectedIdx), elementArray[i]);
                                }
                                break;

                            default:
                                drawIcon(g, layerMode, toggle, selectedIdx, elementArray[i]);
                                break;
                        }
                    }
                    break;

                case 21:
                    if(elementArray[i][11] == 1 && GameState.scoreMode ||
                       elementArray[i][11] == 2 && !GameState.scoreMode)
                        break;

                    drawHitBox(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;

                
                case 22:
                    if(elementArray[i][12] == 1 && GameState.scoreMode ||
                       elementArray[i][12] == 2 && !GameState.scoreMode)
                        break;

                    drawImage(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;

                case 24:
                    if(elementArray[i][14] == 1 && GameState.scoreMode ||
                       elementArray[i][14] == 2 && !GameState.scoreMode)
                        break;

                    switch(elementArray[i][13])
                    {
                        case 0:
                        	
                            if(!GameState.showFinalScore)
                                if((GameState.frameCounter / 8 % 2) == 0)
                                    drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);
                            break;

                        case 1:
                            // The final score is drawn as left score, " : ", then right score,
                            // e.g. "3 : 1".
                            if(GameState.showFinalScore)
                            {
                                StringBuffer buffer = new StringBuffer();
                                buffer = buffer.append(GameState.leftScore).append(" : ").append(GameState.rightScore);
                                drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], buffer.toString());
                            }

                            break;

                        case 2:
                            for(int j = 0; j < GameState.slotTypes.length; j++)
                            {	
                            
                                if(GameState.slotTypes[j] == 6)
                                    drawTextItem(g, layerMode, toLocalX(GameState.slotX + j * 134 + toggle),
                                                 toLocalY(GameState.slotY + GameState.slotOffsetY + 35 + selectedIdx), elementArray[i], null);
                            }
                            break;

                        case 3:
                            for(int j = 0; j < GameState.slotTypes.length; j++)
                            {
                                if(GameState.slotTypes[j] == 8)
                                    drawTextItem(g, layerMode, toLocalX(GameState.slotX + j * 134 + toggle),
                                                 toLocalY(GameState.slotY + GameState.slotOffsetY + 35 + selectedIdx), elementArray[i], null);
                            }
                            break;

                        case 4:
                            for(int j = 0; j < GameState.slotTypes.length; j++)
                            {
                                if(GameState.slotTypes[j] == 7)
                                    drawTextItem(g, layerMode, toLocalX(GameState.slotX + j * 134 + toggle),
                                                 toLocalY(GameState.slotY + GameState.slotOffsetY + 35 + selectedIdx), elementArray[i], null);
                            }
                            break;

                        case 6:

                        case 7:

                        case 8:
                            // Texts 6, 7 and 8 are drawn only in game phase 2, and only the one
                            // whose kind equals selectedSlot.
                            if(GameState.gamePhase == 2)
                                if(elementArray[i][13] == GameState.selectedSlot)
                                    drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);

                            break;

                        case 9:
                            if(GameState.gamePhase == 2)
                                if((GameState.frameCounter / 8 % 2) == 0)
                                    drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);

                            break;

                        case 10:
                            // Ticks are shown as whole units of 20, e.g. 45 ticks shows "2"; at 10
                            // ticks or fewer nothing is drawn, and 11 to 19 show "0".
                            if(GameState.countdownTicks > 10)
                            {
                                StringBuffer buffer = new StringBuffer().append(GameState.countdownTicks / 20);
                                drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], buffer.toString());
                            }
                            break;

                        default:
                            // Other texts are drawn while the final score shows, or always when
                            // their flag is 1, which by the check above means outside score mode.
                            if(!GameState.showFinalScore && elementArray[i][14] != 1)
                                break;

                            drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);
                            break;
                    }
                    break;

                case 28:
                    if(elementArray[i][17] == 1 && GameState.scoreMode ||
                       elementArray[i][17] == 2 && !GameState.scoreMode)
                        break;

                    drawPanelItem(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;
            }
        }
    }

    private static boolean checkSpecialTrigger(int layerMode, int param1, int param2, short[][] elementArray, int pressType, boolean CanModify)
    {
        if(elementArray == null)
            return false;

        for(int i = elementArray.length - 1; i >= 0; i--)
        {
            switch(elementArray[i][0])
            {
                case 28:
                    if(touchObjectAt(layerMode, param1, param2, elementArray[i], pressType, true))
                    {

                        if(CanModify)
                        {

                            short frameType = elementArray[i][5];
                            short clickType = elementArray[i][7];

                            // Only a type 28 element with frame 38 and action 4 turns the help
                            // page; any other hit with CanModify set breaks out and lets lower
                            // elements be tested.
                            if(frameType == 38 && clickType == 4)
                            {

                                GameState.playSound(35, 1);

                                GameState.nextHelpPage();
                                return true;
                            }

                            // Outros cliques seguem para os proximos elementos
                            break;
                        }

                        // Without CanModify any hit is reported as handled.
                        return true;
                    }
                    break;
            }
        }

        return false;
    }

    /** Desloca na vertical um elemento da camada 1 */
    private static void moveEntry(int layerMode, int index, int delta)
    {
        // This always changes layer 1, whatever layerMode is; field 2 is shifted by delta, and the
        // short sum wraps, e.g. 32767 plus 1 gives -32768.
        actionTable[1][index][2] += (short) delta;
    }

    /** Libera todos os elementos de um menu e suas respectivas imagens */
    public static void releaseLayerRows(int layerMode, boolean CanModify)
    {
        // Images are released only when CanModify is set, and before the rows are dropped.
        if(CanModify)
            releaseLayerImages(layerMode);

        for(int i = 0; i < actionTable[layerMode].length; i++)
        {
            if(actionTable[layerMode][i] != null)
                actionTable[layerMode][i] = null;

            actionTable[layerMode][i] = null;
        }

        // Afterwards the layer is null, so the layer must be built again before it is drawn or
        // hit-tested.
        actionTable[layerMode] = null;
    }
}
