package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import javax.microedition.lcdui.Graphics;

// Reward panel elements: drawing and touch handling of their commands.
public final class ElementPanel implements DeviceFlags, LayoutCoordinates {

	private static short actionCmds[][][] = null;

	/**
	 * Index of the first of the two pending rewards on screen; the second is at gaElapsedSlot+1.
	 * Element 15 keeps it at most getRewardCount()-2, so with 5 rewards it stops at 3, showing
	 * rewards 3 and 4.
	 */
	static public int gaElapsedSlot = 0;
	
	// Touch handling for the reward panel commands
	static private boolean triggerBackward(int m0w, int m0h, int m2w, short actionCmds[][], int nTouchType, boolean bTreatCommands)
	{
		if(actionCmds == null)
			return false;

		// Elements 0 to 2 are checked whether or not the popup is shown.
		for(int cmdIndex = actionCmds.length-1; cmdIndex >= 0; cmdIndex--)
		{
			// Elements from 16 on belong to the popup, elements 3 to 15 to the list behind it
			if(((cmdIndex >= 16) && !GameState.popupShown)
			   ||
			   ((cmdIndex < 16) && (cmdIndex >= 3) && GameState.popupShown))
				   continue;
						
			switch(actionCmds[cmdIndex][0])
			{
			case 24:
				touchObject(m0w, m0h, m2w, actionCmds[cmdIndex], nTouchType);
				break;
			case 27:
				if(touchObjectAt(m0w, m0h, m2w, actionCmds[cmdIndex], nTouchType, true))
				{
					if(bTreatCommands)
					{
						switch(cmdIndex)
						{
						case 3:
							GameState.setState(25, true);
							break;
						case 14:
							if(gaElapsedSlot > 0)
								gaElapsedSlot--;
							break;
						case 15:
							// The last step shows the final two rewards, so the slot stops at
							// count-2.
							if(gaElapsedSlot >= 0 && gaElapsedSlot < (GameState.getRewardCount()-2))
								gaElapsedSlot++;
							break;
						}
					}
					return true;
				}
				break;
			case 28:
				if(touchObjectAt(m0w, m0h, m2w, actionCmds[cmdIndex], nTouchType, true))
				{	
					// A hit test only, so nothing is claimed.
					if(!bTreatCommands)
						return true;

					switch(cmdIndex)
					{
					case 8:
						if(GameState.canClaimReward())
						{
							// Every field of the reward is read before removeReward below, since
							// that call changes what this slot holds.
							if(((PendingReward) GameState.getReward(gaElapsedSlot)).type.equals("cash"))
							{
								GameState.lastRewardId = ((PendingReward) GameState.getReward(gaElapsedSlot)).rewardId;

								GameState.trackCurrencyEvent(121280,true,
										GameState.decodeValue( ((PendingReward) GameState.getReward(gaElapsedSlot)).amount ));
								
								GLLib.debugLog("--------- Increase cash1 = "
										+ GameState.decodeValue( ((PendingReward) GameState.getReward(gaElapsedSlot)).amount )
											 + " ---------");
								int tempCash = GameState.decodeValue(GameState.cash);
								
								// The total never drops below zero
								if((tempCash + GameState.decodeValue( ((PendingReward) GameState.getReward(gaElapsedSlot)).amount)) > 0)
									GameState.cash =GameState.encodeValue(GameState.decodeValue(GameState.cash) + GameState.decodeValue(((PendingReward) GameState.getReward(gaElapsedSlot)).amount));
								else
									GameState.cash = GameState.encodeValue(0);
								
								// The running total gets the full amount, even when the balance
								// above was clamped to zero.
								GameState.addCashTotal(GameState.decodeValue(((PendingReward) GameState.getReward(gaElapsedSlot)).amount));
							}
							else
								if(((PendingReward) GameState.getReward(gaElapsedSlot)).type.equals("coin"))
								{
									GameState.lastRewardId = ((PendingReward) GameState.getReward(gaElapsedSlot)).rewardId;
									
									GameState.trackCurrencyEvent(121280,false,
											GameState.decodeValue( ((PendingReward) GameState.getReward(gaElapsedSlot)).amount));
									GLLib.debugLog("--------- Increase s_coin1 = " +
											GameState.decodeValue( ((PendingReward) GameState.getReward(gaElapsedSlot)).amount) + " ---------");
									int tempCoin = GameState.decodeValue(GameState.coins);
									if((tempCoin+ GameState.decodeValue( ((PendingReward) GameState.getReward(gaElapsedSlot)).amount)) > 0)
										GameState.coins = GameState.encodeValue(GameState.decodeValue(GameState.coins)+GameState.decodeValue( ((PendingReward) GameState.getReward(gaElapsedSlot)).amount));
									else
										GameState.coins = GameState.encodeValue(0);
									
									GameState.addCoinTotal(GameState.decodeValue( ((PendingReward) GameState.getReward(gaElapsedSlot)).amount));
								}
							
							// The reward is removed, then the list is updated, saved and redrawn,
							// in that order.
							GameState.removeReward(gaElapsedSlot);
							GameState.updateRewards();
							GameState.saveData(false);
							
							GameState.refreshRewardScreen();
						}
						break;
					case 13:
						
						// The second reward exists only when there are at least two, matching when
						// button 13 is drawn.
						if(GameState.getRewardCount() >1)
						{
							if(((PendingReward) GameState.getReward(gaElapsedSlot +1)).type.equals("cash"))
							{
								
								GLLib.debugLog("--------- Increase s_coin2 = "
										+ GameState.decodeValue( ((PendingReward) GameState.getReward(gaElapsedSlot +1)).amount )
											 + " ---------");
								int tempCash = GameState.decodeValue(GameState.cash);
								if((tempCash + GameState.decodeValue( ((PendingReward) GameState.getReward(gaElapsedSlot +1)).amount)) > 0)
									GameState.cash = GameState.encodeValue(GameState.decodeValue(GameState.cash) + GameState.decodeValue(((PendingReward) GameState.getReward(gaElapsedSlot +1)).amount));
								else
									GameState.cash = GameState.encodeValue(0);
								
								GameState.addCashTotal(GameState.decodeValue(((PendingReward) GameState.getReward(gaElapsedSlot + 1)).amount));
								
							}
							else
								if(((PendingReward) GameState.getReward(gaElapsedSlot + 1)).type.equals("coin"))
								{
									GLLib.debugLog("--------- Increase s_coin2 = " +
											GameState.decodeValue( ((PendingReward) GameState.getReward(gaElapsedSlot+1)).amount) + " ---------");
									int tempCoin = GameState.decodeValue(GameState.coins);
									if((tempCoin+GameState.decodeValue( ((PendingReward) GameState.getReward(gaElapsedSlot +1)).amount)) > 0)
										GameState.coins = GameState.encodeValue(GameState.decodeValue(GameState.coins)+ GameState.decodeValue( ((PendingReward) GameState.getReward(gaElapsedSlot+1)).amount));
									else
										GameState.coins = GameState.encodeValue(0);
									
									GameState.addCoinTotal(GameState.decodeValue( ((PendingReward) GameState.getReward(gaElapsedSlot+1)).amount));
								}

							// The second shown reward is removed here, not the one at
							// gaElapsedSlot.
							GameState.removeReward(gaElapsedSlot+1);
							GameState.updateRewards();
							GameState.saveData(false);
							GameState.refreshRewardScreen();								
						}
						
						break;
					default:
						break;
					case 21:
						GameState.setState(25, true);
						GameState.popupShown = false;
						break;
					}
				}
				break;
			}
		}
		return false;
	}
	
	/**
	 * Draws in ascending order, so later elements end on top; triggerBackward checks touches in
	 * the reverse order to match. The same popup filter applies.
	 */
	static private void renderCommands(Graphics g, int m0w, int m0h, int m2w, short actionCmds[][])
	{	
		if(actionCmds == null)
			return;
		for(int i = 0; i < actionCmds.length; i++)
		{
			if(((i >= 16) && !GameState.popupShown)
			   ||
			   ((i < 16) && (i >= 3) && GameState.popupShown))
				   continue;
			
			switch(actionCmds[i][0])
			{
			case 21:
				drawHitBox(g, m0w, m0h, m2w, actionCmds[i]);
				break;					
			case 22:
				drawSlot(g, m0w, m0h, m2w, actionCmds[i]);
				break;
			case 23:
				drawPanelItem(g, m0w, m0h, m2w, actionCmds[i]);
				break;	
			case 27:
				// Elements 4, 6 and 8 need one pending reward, 9, 11 and 13 need two
				if(((i == 9 || i == 11 || i == 13) && GameState.getRewardCount() > 1) || ((i == 4 || i == 6 || i == 8) && GameState.getRewardCount() > 0) || ( i!= 9 && i!=11 && i!=13 && i!=4 && i!=6 && i!=8))
				{
					switch(i)
					{
					case 18:
						// Column 7 is written in the static table row picked by m0w before the
						// toggle is drawn.
						ElementPanel.actionCmds[m0w][i][7] = (short)(GameState.soundEnabled ? 0 : 1);
						break;
					case 14:
						// 13 greys out the previous arrow at the first slot.
						if(gaElapsedSlot <= 0)
							ElementPanel.actionCmds[m0w][i][7] = 13; //grey
						else
							ElementPanel.actionCmds[m0w][i][7] = 1;
						break;
					case 15:
						if(gaElapsedSlot >= (GameState.getRewardCount()-2))
							ElementPanel.actionCmds[m0w][i][7] = 13; //grey out
						else
							ElementPanel.actionCmds[m0w][i][7] = 2;
						break;
					case 11:
						// toUpperCase makes the match ignore case: 0 for cash, 1 for anything
						// else.
						ElementPanel.actionCmds[m0w][i][7] = (short)(((PendingReward) GameState.getReward(gaElapsedSlot+1)).type.toUpperCase().equals("CASH")?0:1);
						break;
					case 6:
						ElementPanel.actionCmds[m0w][i][7] = (short)(((PendingReward) GameState.getReward(gaElapsedSlot)).type.toUpperCase().equals("CASH")?0:1);
						break;
					}
					drawToggle(g, m0w, m0h, m2w, actionCmds[i]);
				}
				break;	
			case 28:
				// Claim buttons are drawn only when their reward exists: 8 needs one, 13 needs
				// two.
				if((i != 13 || GameState.getRewardCount() >1) && ( i!= 8 ||  GameState.getRewardCount() > 0) )
				{
					drawButton(g, m0w, m0h, m2w, actionCmds[i]);
				}
				break;
			case 24:
				// When no reward text is drawn, the element's own text is drawn with null.
				boolean bDisplayText = false; 
				
				switch(i)
				{
					case 5:

						if(GameState.getRewardCount()>0)
						{
							bDisplayText = true;
							
							drawTextItem(g, m0w, m0h, m2w, actionCmds[i],
									 (GameState.decodeValue(((PendingReward) GameState.getReward(gaElapsedSlot)).amount)) + "");
						}
						
						break;
					case 7:
						
						if(GameState.getRewardCount()>0)
						{
							bDisplayText = true;

										String label = ((PendingReward) GameState.getReward(gaElapsedSlot)).label;
										drawLabelWithOptions(g, m0w, m0h, m2w, actionCmds[i], label , true);
						}
						
						break;
					case 10:
						if(GameState.getRewardCount()>=2)
						{
							bDisplayText = true; 
							drawTextItem(g, m0w, m0h, m2w, actionCmds[i],
									 (GameState.decodeValue(((PendingReward) GameState.getReward(gaElapsedSlot+1)).amount)) + "");
						}
						break;
					case 12:
						if(GameState.getRewardCount()>=2)
						{
							bDisplayText = true; 
							
									drawLabelWithOptions(g, m0w, m0h, m2w, actionCmds[i],
											 ((PendingReward) GameState.getReward(gaElapsedSlot +1)).label  , true);
										
						}
						
						break;
					case 19:
						// The element's own text is drawn as well afterwards
						drawTextItem(g, m0w, m0h, m2w, actionCmds[i],
								(GameState.elapsedCount)+"");
						break;
				}
				
				if(!bDisplayText)
					drawTextItem(g, m0w, m0h, m2w, actionCmds[i],null);
				
				break;
			}
			
		}
	}
	
	/**
	 * Walks from the last element down and returns on the first hit. It has no popup filter. A
	 * button's column 7 sets its action: 2 answers yes and 3 answers no. Both reload the current
	 * slot and go to state 3, while other values only report the hit.
	 */
	static private boolean hitTestCommands(int m0w, int m0h, int m2w, short actionCmds[][], int nTouchType, boolean bTreatCommands)
	{
		boolean tbxn_result = false;
		
		if(actionCmds == null)
			return false;
				
		for(int i = actionCmds.length-1; i >= 0; i--)
		{			
			switch(actionCmds[i][0])
			{

			case 28:
				boolean bButtonTouchHandled = false;
				if(actionCmds[i] != null)
				{
					switch(actionCmds[i][7])
					{
					case 2:
						if(touchObjectAt(m0w, m0h, m2w, actionCmds[i], nTouchType, true))
						{
							bButtonTouchHandled = true;
							if(bTreatCommands)
							{
								GameState.answerYes = true;
								GameState.answerYesSaved = true;
								GameState.resetMenu();
								GameState.loadSlot(GameState.currentSlot);
								GameState.setState(3, true);
							}
						}
						break;
					case 3:
						if(touchObjectAt(m0w, m0h, m2w, actionCmds[i], nTouchType, true))
						{
							bButtonTouchHandled = true;
							if(bTreatCommands)
							{
								GameState.answerYes = false;
								GameState.answerYesSaved = false;
								GameState.resetMenu();
								GameState.loadSlot(GameState.currentSlot);
								GameState.setState(3, true);
							}
						}
						break;
					default:
						if(touchObjectAt(m0w, m0h, m2w, actionCmds[i], nTouchType, true))
						{
							bButtonTouchHandled = true;
						}
						break;					
					}
				}
				if(bButtonTouchHandled)
				{
					tbxn_result = true;
					
					return true;
				}
				
				break;
			case 24:
				if(touchObject(m0w, m0h, m2w, actionCmds[i], nTouchType))
				{
					tbxn_result = true;
					return true;
				}
				break;
			case 23:
				if(checkTouch(m0w, m0h, m2w, actionCmds[i], nTouchType))
				{
					tbxn_result = true;
					return true;
				}
				break;
			}

		}
		
		
		return tbxn_result;
	}

	/**
	 * Draws every element in array order, with no popup filter. Types 21 and 22 are not drawn
	 * here.
	 */
	static private void drawLayers(Graphics g, int m0w, int m0h, int m2w, short layoutElements[][])
	{		
		if(layoutElements == null)
			return;
 
		for(int i = 0; i < layoutElements.length; i++)
		{
			switch(layoutElements[i][0])
			{
			
			case 23:
				drawPanelItem(g, m0w, m0h, m2w, layoutElements[i]);
				break;	
			case 27:
				drawToggle(g, m0w, m0h, m2w, layoutElements[i]);
				break;	
			case 28:
				drawButton(g, m0w, m0h, m2w, layoutElements[i]);
				break;
			case 24:
				drawTextItem(g, m0w, m0h, m2w, layoutElements[i], null);
                break;
			}
		}
	}

	/**
	 * Only toggles at rows 0 and 1 respond, scrolling back and forward. Other rows and types never
	 * count as a hit.
	 */
	static private boolean hitTestButtons(int m0w, int m0h, int m2w, short layoutElements[][], int nTouchType, boolean bTreatCommands)
	{
		boolean tbxn_result = false;
		
		if(layoutElements == null)
			return false;

		for(int i = layoutElements.length-1; i >= 0; i--)
		{
			switch(layoutElements[i][0])
			{
			case 27:
				switch(i)
				{
				case 0: 
					if(touchObjectAt(m0w, m0h, m2w, layoutElements[i], nTouchType, true))
					{
						if(bTreatCommands)
						{
							GameState.getScroller().scrollPrevious();
						}
						return true; 
					}
					break; 
				case 1: 
					if(touchObjectAt(m0w, m0h, m2w, layoutElements[i], nTouchType, true))
					{
						if(bTreatCommands)
						{
							GameState.getScroller().scrollNext();
						}
						return true; 
					}
					break; 
                }
			}
		}		
		return tbxn_result;
	}
}
