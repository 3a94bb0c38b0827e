/*
 * Routes touches and focused key presses on menu screens to game actions: main menu entries go
 * through processEntryAction, slot entries through processSlotEntry, and shop or popup button
 * lists through processButtonList. Most handlers first hit-test the entry, and the apply flag
 * decides whether a hit only reports true or also changes GameState. Entries are short arrays
 * whose element 0 is the entry type and element 5 indexes the shared sprites table. The input
 * filter is built by setInputFilter followed by addInputFilterEntry calls, and isEntryBlocked
 * reads it. frameData holds each screen's entries, which the pointing and scroll helpers look up
 * by screen index.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android2d.iap.IapController;

/**
 * Menu screen: touch dispatch for menu entries, slots and button lists,
 * input filtering, sprite lookups and screen transitions.
 */
public final class MenuScreen implements ScreenFlags, LayoutOffsets
{
	/**
	 * Anchor of the last slot entry whose pressed flag went from set to cleared in touch mode 0,
	 * holding its entry[1], entry[2] and entry[0].
	 */
	static int anchorX;
	static int anchorY;
	static int anchorKind;
	private static short[][][] frameData = null;
	private static SoundManager[][] sprites = null;
	private static short[] spriteUseCount = null;
	/**
	 * Scratch rectangle that placeItemSprite fills and isPointerInRect or startScrollAnimation
	 * reads back; shared by every caller, so its contents are only meaningful right after a fill.
	 */
	private static int[] bufferSlots = new int[4];
	/**
	 * Set by the first touch-mode-3 hit in processSlotEntry, so that only this first hit sets the
	 * pressed flag; later mode-3 passes clear it.
	 */
	private static boolean firstActivation = false;
	/**
	 * Element 0 is a state gate: startScrollAnimation only runs when it is 3, then sets it to 1
	 * and element 1 to 0.
	 */
	public static int[] cursorOffset = new int[2];
	private static int baseOffsetA = 0;
	private static int scrollTarget = 0;
	private static int scrollStep = 0;
	public static int selectedMenuItem = -1;
	public	static	int	currentMode = -1;
	private static int itemCount2 = -1;
	/**
	 * Element 0 divides the scroll distance in startScrollAnimation; with 2, a target of 50 gives
	 * a step of 25.
	 */
	private static int[] pairDefaults = {2, 1};
	/**
	 * Input filter group; 0 means no filter has been started, and 3 makes the filter apply to
	 * every group in isEntryBlocked.
	 */
	private static int hudTimer = 0;
	/**
	 * Layer kind the input filter lets through; other kinds are blocked while the filter applies.
	 */
	private static int hoverIndex = -1;
	/**
	 * Number of rows stored in inputFilterTable, capped at 15 by addInputFilterEntry.
	 */
	private static int hoverCount = 0;
	/**
	 * Rows of {entry type, id value} that are allowed while the filter applies; needs room for at
	 * least 15 rows.
	 */
	private static int[][] inputFilterTable;
	private static boolean bonusPending;
	private static boolean hasExtraText;
	static boolean confirmPending;
	public	static	boolean	overlayActive;
	private static boolean confirmOpen;
	private static int lastChoice;
	private static int lastAction;

	/**
	 * Handles a touch on one main menu entry; entry[16] holds the entry's action id.
	 */
	private static boolean processEntryAction( int layer, int x, int y, short[] entry, int touchMode, boolean apply ) {
		// A null entry never counts as hit. Action ids 7, 9 and any unlisted id fall to default,
		// which reports the hit without any side effect.
		if ( entry == null ) {
			return false;
		}
		switch ( entry[16] ) {
			case 0:
				// Each case hit-tests first; with apply false a hit only returns true, so callers
				// can probe without changing state.
				if ( checkHitFull( layer, x, y, entry, touchMode, true ) ) {
					if ( apply ) {
						selectedMenuItem = entry[16];
						keepAwake();
					}
					return true;
				}
				break;
			case 1:
				if ( checkHitFull( layer, x, y, entry, touchMode, true ) ) {
					if ( apply ) {
						selectedMenuItem = entry[16];
						// Pending coins are credited here only if they were not already added, so
						// repeated taps don't add them twice.
						if ( !GameState.coinsAdded && GameState.pendingCoins > 0 ) {
							GameState.addCoins( GameState.pendingCoins );
						}
						GameState.setState( 19, true );
						GameState.playSound( 23, 1 );
					}
					return true;
				}
				break;
			case 2:
				if ( checkHitFull( layer, x, y, entry, touchMode, true ) ) {
					if ( apply ) {
						// The started flag makes onGameStarted run at most once; case 3 reaches
						// the same state 32 but with resumeMode true instead of false.
						if ( !GameState.gameStarted ) {
							GameState.gameStarted = true;
							GameState.onGameStarted();
						}
						selectedMenuItem = entry[16];
						GameState.resumeMode = false;
						GameState.setState( 32, true );
						GameState.playSound( 23, 1 );
					}
					return true;
				}
				break;
			case 3:
				if ( checkHitFull( layer, x, y, entry, touchMode, true ) ) {
					if ( apply ) {
						selectedMenuItem = entry[16];
						GameState.resumeMode = true;
						GameState.setState( 32, true );
						GameState.playSound( 23, 1 );
					}
					return true;
				}
				break;
			case 4:
				if ( checkHitFull( layer, x, y, entry, touchMode, true ) ) {
					if ( apply ) {
						selectedMenuItem = entry[16];
						GameState.setState( 21, true );
						GameState.playSound( 23, 1 );
					}
					return true;
				}
				break;
			case 5:
				if ( checkHitFull( layer, x, y, entry, touchMode, true ) ) {
					if ( apply ) {
						selectedMenuItem = entry[16];
						GameState.setState( 23, true );
						// Three named device models get display mode 1 and all others mode 0; the
						// null check keeps equals from running on a missing name.
						if ( GameState.getDeviceName() != null && ( GameState.getDeviceName().equals( "SHW-M340K" )
								|| GameState.getDeviceName().equals( "PantechP9070" ) || GameState.getDeviceName().equals( "VS910 4G" ) ) ) {
							GameState.setDisplayMode( 1, 0 );
						} else {
							GameState.setDisplayMode( 0, 0 );
						}
						GameState.playSound( 23, 1 );
					}
					return true;
				}
				break;
			case 6:
				if ( checkHitFull( layer, x, y, entry, touchMode, true ) ) {
					if ( apply ) {
						selectedMenuItem = entry[16];
						showMessage( 2, 13336, true );
					}
					return true;
				}
				break;
			case 8:
				// This entry only responds when the store link is enabled, and it does not set
				// selectedMenuItem. Any exception from platformRequest is ignored.
				if ( GameState.storeLinkEnabled && checkHitFull( layer, x, y, entry, touchMode, true ) ) {
					if ( apply ) {
						try {
							GameState.playSound( 23, 1 );
							GloftLBCR.midlet.platformRequest( GameState.getStoreUrl( false ) );
						} catch ( Exception e ) {
						}
					}
					return true;
				}
				break;
			case 10:
				if ( checkHitFull( layer, x, y, entry, touchMode, true ) ) {
					if ( apply ) {
						GameState.playSound( 23, 1 );
						String url = DeviceInfo.getPromoUrl( GameState.getLanguage() );
						if ( url != null ) {
							try {
								// The promo URL is not opened when it is "0" or a single space.
								if ( !url.equals( "0" ) && !url.equals( " " ) ) {
									GloftLBCR.midlet.platformRequest( url );
								}
							} catch ( Exception e ) {
							}
						}
					}
					return true;
				}
				break;
			case 11:
				if ( checkHitFull( layer, x, y, entry, touchMode, true ) ) {
					if ( apply ) {
						IapController.prepare();
						selectedMenuItem = entry[16];
						GameState.setState( 22, true );
						GameState.playSound( 23, 1 );
					}
					return true;
				}
				break;
			case 12:
				if ( checkHitFull( layer, x, y, entry, touchMode, true ) ) {
					if ( apply ) {
						selectedMenuItem = entry[16];
						try {
							String url = DeviceInfo.getHelpUrl( GameState.getLanguage() );
							GloftLBCR.midlet.platformRequest( url );
						} catch ( Exception e ) {}
						GameState.playSound( 23, 1 );
					}
					return true;
				}
				break;
			case 13:
				if ( checkHitFull( layer, x, y, entry, touchMode, true ) ) {
					if ( apply ) {
						selectedMenuItem = entry[16];
						try {
							String url = DeviceInfo.getNewsUrl( GameState.getLanguage() );
							GloftLBCR.midlet.platformRequest( url );
						} catch ( Exception e ) {}
						GameState.playSound( 23, 1 );
					}
					return true;
				}
				break;
			default:
				if ( checkHitFull( layer, x, y, entry, touchMode, true ) ) {
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * Hit-tests one slot entry by its sprite bounds, honouring keyboard focus,
	 * and updates the entry's pressed state in entry[11].
	 */
	private static boolean processSlotEntry( int layer, int x, int y, short[] entry, int touchMode, boolean apply, boolean selected ) {
		boolean hit;
		// Each early case leaves hit false: a missing entry, an entry blocked by the group-2
		// filter, entry[10] not equal to 1, or no sprite loaded for entry[5].
		if( entry == null ) {
			hit = false;
		}
		else if( isEntryBlocked( 2, layer, entry ) ) {
			hit = false;
		}
		else if( entry[10] != 1 ) {
			hit = false;
		}
		else if( sprites[entry[5]] == null ) {
			hit = false;
		}
		else {
			// Fills bufferSlots with the entry's on-screen sprite rectangle, which the pointer
			// test then checks.
			placeItemSprite( x, y, entry, entry[5], entry[7], bufferSlots, false );
			hit = GLLib.isPointerInRect( bufferSlots[0], bufferSlots[1], bufferSlots[2], bufferSlots[3] );
			// Keyboard focus applies only with a non-empty focus list, a valid focus index and
			// pointerState 0. With neither key 5 nor key 11 down, the focused entry counts as hit
			// in mode 3 and every other entry has apply turned off, which clears its pressed flag.
			// With either key down, the focused entry is activated through mode 0.
			if( GameState.focusEntries.length > 0 && GameState.focusIndex >= 0 && GLLib.pointerState == 0 ) {
				if( !GLLib.isKeyDown( 5 ) && !GLLib.isKeyDown( 11 ) ) {
					if( GameState.focusEntries[GameState.focusIndex] == entry ) {
						hit = true;
						touchMode = 3;
					}
					else {
						apply = false;
					}
				}
				else if( GameState.focusEntries[GameState.focusIndex] == entry ) {
					touchMode = 0;
					GameState.activationState = 1;
					hit = true;
				}
			}
			// In tutorial mode, the entry drawn with sprite 38 frame 7 is always activated,
			// whatever the pointer does.
			if( GameState.tutorialMode && 38 == entry[5] && 7 == entry[7] ) {
				touchMode = 0;
				GameState.activationState = 1;
				hit = true;
			}
			if( apply ) {
				switch( touchMode ) {
					case 0: {
						short previous = entry[11];
						// With no activation, mode 0 clears the pressed flag, records the anchor
						// only if the flag was set before, and reports no hit.
						if ( GameState.activationState == 0 ) {
							entry[11] = 0;
							if ( previous != entry[11] ) {
								anchorX = entry[1];
								anchorY = entry[2];
								anchorKind = entry[0];
							}
							hit = false;
							break;
						}
						int activation = GameState.activationState;
						// An activated entry still reports no hit while a bonus is pending.
						if ( bonusPending ) {
							hit = false;
						}
						break;
					}
					case 1: {
						if( hit ) {
							// Mode 1 sets the pressed flag from the selected argument and clears
							// the pending bonus.
							entry[11] = (short)(selected ? 1 : 0);
							bonusPending = false;
						}
						break;
					}
					case 3: {
						if ( !firstActivation && hit ) {
							firstActivation = true;
							entry[11] = (short)(selected ? 1 : 0);
						} else {
							entry[11] = 0;
						}
						// Mode 3 only updates the pressed flag and never reports a hit.
						hit = false;
						break;
					}
					default:
						break;
				}
			}
			else {
				// Without apply the pressed flag is cleared; mode 3 still reports no hit.
				entry[11] = 0;
				if ( touchMode == 3 ) {
					hit = false;
				}
			}
		}
		return hit;
	}

	/**
	 * Dispatches a touch on the shop/popup button list, or on the overlay when one is shown.
	 */
	private static boolean processButtonList( int layer, int x, int y, short[][] entries, int touchMode, boolean apply ) {
		// While the overlay is shown, every touch is consumed here and the button list is ignored.
		// Result 2 and result 3 of getTouchAction are handled by popupState.
		if ( overlayActive ) {
			switch ( getTouchAction( 36, x, y, touchMode, apply ) ) {
				case 2: {
					// In popupState 5, a code of at least five characters is cleared instead of
					// closing anything.
					if ( GameState.popupState == 5 && GameState.codeInput.length() >= 5 ) {
						GameState.codeInput = "" ;
						break;
					}
					if ( GameState.popupState == 999 ) {
						if ( GameState.returnPending ) {
							GameState.returnPending = false ;
							GameState.playSound( 16, 1 ) ;
							GameState.returnTo( true, GameState.returnTarget ) ;
							break;
						}

						// Going back from in-game screen 29 while online switches the popup to
						// state 5 before closing it.
						if ( GameState.inGame && GameState.lastScreen == 29 && GloftLBCR.game.isOnline() ) {
							GameState.popupState = 5;
						}
						GameState.playSound( 16, 1 ) ;
						GameState.closePopup() ;
					}
					break;
				}

				case 3: {
					if ( GameState.popupState == 4 ) {
						// popupState 4: credits the pending coins, stamps and saves the purchase
						// time, unlocks the full game if needed, then saves progress and commits.
						GameState.addCoins( GameState.pendingCoins );
						GameState.purchaseTimeText = Long.toString( GameState.purchaseTime = GLLib.getTime() );
						GameState.saveRecord( GameState.purchaseTimeKey, GameState.purchaseTimeText );
						if ( !GameState.fullUnlocked ) {
							GameState.unlockFull();
						}
						GameState.saveProgress();
						GLLib.commitChanges();
						break;
					}

					if ( GameState.popupState == 2 ) {
						GameState.acceptPopup();
						break;
					}

					if ( GameState.popupState == 1 ) {
						GameState.selectOffer( GameState.selectedOffer );
						break;
					}

					if ( GameState.popupState == 5 ) {
						// confirmPending is set by action 66, so confirming in popupState 5 after
						// it cancels the purchase and resets the popup; otherwise the offer
						// selection is cleared with -1.
						if ( confirmPending ) {
							GameState.popupVisible = false ;
							confirmPending = false ;
							GameState.purchasePending = false ;
							GloftLBCR.game.cancelPurchase() ;
							GameState.popupState = -1 ;
							GameState.refreshMenu();
							break;
						}
						GameState.selectOffer( -1 ) ;
					}
					break;
				}
				default:
					break;
			}
			return true;
		}
		if ( entries == null ) {
			return false ;
		}
		// offset of the first visible offer from the current scroll base
		int offset;
		// The first visible offer is offerCount minus scrollBase, clamped at 0; with offerCount 7
		// and scrollBase 4 it is 3, and with scrollBase 9 it would be -2, so it becomes 0.
		if ( GameState.scrollBase != -1 ) {
			offset = GameState.offerCount - GameState.scrollBase;
		} else {
			offset = 0;
		}
		if ( offset < 0 ) {
			offset = 0;
		}
		// Entries are tested from last to first. A matching case that only breaks lets the loop go
		// on to earlier entries.
		for ( int l = entries.length - 1; l >= 0; l-- ) {
			switch ( entries[l][0] ) {
				case 24: {
					int choice = entries[l][13];
					if ( GameState.isElementVisible( entries[l][14] ) && checkHit2( layer, x, y, entries[l], touchMode ) ) {
						if ( !apply ) {
							return true;
						}
						if ( choice >= 50 && choice <= 53 ) {
							// the option table is empty in this build, so no choice is stored
							if ( (new Object[0]).length > choice - 50 ) {
								choice -= 50 ;
								GameState.firstChoice = choice ;
								return true;
							}
							break;
						}
						if ( choice >= 54 && choice <= 57 && (new Object[0]).length > choice - 54 ) {
							choice -= 54;
							GameState.secondChoice = choice;
							return true;
						}
					}
					break;
				}

				case 27:
				case 28: {
					short entryType = entries[l][0];
					short action = entries[l][16] ;
					short target = entries[l][0] ;
					if ( !GameState.isElementVisible( entries[l][17] ) ) break;
					// In popupState 4, actions 8 and 9 are skipped after a purchase and action 58
					// is skipped before one.
					if ( GameState.popupState == 4 && ( action == 8 || action == 9 ) && GameState.hasPurchased() ) break;
					if ( GameState.popupState == 4 && action == 58 && !GameState.hasPurchased() ) break;
					int hitX;
					// Action 41 under the sms_2d or http_2d billing, with offset 0 and
					// scrollDirection -1, tests at screen centre minus half of module 22's width
					// instead of at the touch x. Action 67 under other billing methods shifts the
					// touch x left by half that width.
					if ( action == 41 && ( GloftLBCR.game.getBillingMethod( 0 ).equals( "sms_2d" ) || GloftLBCR.game.getBillingMethod( 0 ).equals( "http_2d" ) ) ) {
						if ( offset == 0 && GameState.scrollDirection == -1 ) {
							SpriteFrame frame = sprites[entries[l][5]][ 0 ].getSequence() ;
							hitX = ( GameConfig.screenWidth >> 1 ) - frame.getModuleWidth( 22 ) / 2 ;
						}else{
							hitX = x;
						}
					}else if ( action == 67 && !GloftLBCR.game.getBillingMethod( 0 ).equals( "sms_2d" ) && !GloftLBCR.game.getBillingMethod( 0 ).equals( "http_2d" ) ) {
						hitX = x - ( sprites[entries[l][5]][ 0 ].getSequence() ).getModuleWidth( 22 ) / 2 ;
					}else{
						hitX = x;
					}
					if ( checkHitFull( layer, hitX, y, entries[l], touchMode, true ) ) {
						if ( !apply ) {
							return true;
						}
						switch ( action ) {
							case 1:
								// Closing is refused in popupStates 3, 6, 7, 8 and 11; the break
								// then lets earlier entries be tested.
								if ( GameState.popupState != 3 && GameState.popupState != 11 && GameState.popupState != 6
										&& GameState.popupState != 7 && GameState.popupState != 8 ) {
									if ( GameState.returnPending ) {
										GameState.returnPending = false ;
										GameState.playSound( 16, 1 ) ;
										GameState.returnTo( true, GameState.returnTarget ) ;
									} else {
										GameState.playSound( 16, 1 ) ;
										GameState.closePopup() ;
										GameState.resumeAfterPopup() ;
									}
									return true;
								}
								break;
							case 4:
								// Actions 4, 5, 4099, 4100, 8196 and 8197 select the offer at
								// offset plus 0 to 5, and consume the touch even when that slot is
								// past the end. With offset 3 and offerCount 5, action 5 selects
								// offer 4 while 4099 does nothing.
								if ( offset >= GameState.offerCount ) {
									return true;
								}
								GameState.selectedOffer = offset ;
								GameState.selectOffer( offset ) ;
								if ( ScreenFlags.multiSession ) {
									GameState.playSound( 23, 1 ) ;
								}
								return true;
							case 5: {
								String price = GameState.firstPrice ;
								if ( offset + 1 >= GameState.offerCount ) {
									return true;
								}
								GameState.selectOffer( GameState.selectedOffer = offset + 1 ) ;
								if ( ScreenFlags.multiSession ) {
									GameState.playSound( 23, 1 ) ;
								}
								return true;
							}
							case 6:
								GameState.playSound( 23, 1 ) ;
								GameState.openPage( 4 ) ;
								return true;
							case 7:
								GameState.playSound( 23, 1 ) ;
								GameState.openPage( 6 ) ;
								return true;
							case 58:
							case 8:
								GameState.playSound( 23, 1 ) ;
								GameState.popupState = 5 ;
								return true;
							case 9:
								if ( ScreenFlags.multiSession ) {
									GameState.playSound( 23, 1 ) ;
								}
								try {
									// The minimize request breaks instead of returning, so the
									// scan goes on to earlier entries and can end with false.
									GloftLBCR.midlet.platformRequest( "MIDlet://minimize" ) ; break;
								}catch ( javax.microedition.io.ConnectionNotFoundException e ) {
									break;
								}
							case 69:
							case 70:
							case 71:
							case 72:
							case 73:
							case 74:
							case 75:
							case 76:
							case 77:
							case 79:
							case 80:
							case 81:
							case 82:
							case 83:
							case 84:
							case 85:
							case 86:
							case 87:
							case 88:
							case 89:
							case 94:
							case 18:
							case 11:
							case 12:
							case 13:
							case 16:
							case 10:
							case 14:
							case 15:
							case 20:
							case 21:
							case 17:
							case 19:
							case 78:
							case 90:
							case 91:
							case 92:
							case 93:
								// These ids are passed unchanged to GameState.handleAction, after
								// the click sound.
								GameState.playSound( 23, 1 ) ;
								GameState.handleAction( action ) ;
								return true;
							case 22: {
								GameState game = GloftLBCR.game;
								// The alert text depends on billing type and variant;
								// confirmPending is cleared, so a later overlay confirm does not
								// cancel a purchase.
								if ( GLLib.getBillingType().equals( "sms_2d" ) && GLLib.getBillingVariant() == 7 ) {
									showAlert( 2, GameState.getText( 16436 ), true, true ) ;
								}else{
									showAlert( 2, GameState.getText( 13388 ), true, true ) ;
								}
								confirmPending = false ;
								if ( ScreenFlags.multiSession ) {
									GameState.playSound( 23, 1 ) ;
								}
								return true;
							}
							case 23:
								GameState.playSound( 23, 1 ) ;
								// A code shorter than five characters shows a message instead of
								// launching.
								if ( GameState.codeInput.length() < 5 ) {
									showLocalized( 1, 16428, true, true ) ;
								} else {
									GameState.launchGame( false ) ;
								}
								return true;
							case 25:
							case 35:
							case 24:
								// A pending return takes priority for 24, 25 and 35. Otherwise 24
								// closes the popup on screen 17 or returns to the menu on screen
								// 8, 35 returns to returnTarget, and 25 closes the popup.
								if ( GameState.returnPending ) {
									GameState.returnPending = false ;
									GameState.playSound( 35, 1 ) ;
									GameState.returnTo( true, GameState.returnTarget ) ;
								}else{
									GameState.playSound( 35, 1 ) ;
									if ( action == 24 ) {
										if( GameState.currentScreen == 17 ){
											GameState.closePopup();
										}else if( GameState.currentScreen == 8 ) {
											GameState.returnToMenu( true );
										}
										GameState.popupState = -1 ;
									} else if ( action == 35 ) {
										GameState.returnTo( true, GameState.returnTarget ) ;
									} else {
										GameState.popupState = -1 ;
										GameState.closePopup();
									}
								}
								return true;
							case 41:
								if ( GloftLBCR.game.getBillingMethod( 0 ).equals( "sms_2d" ) || GloftLBCR.game.getBillingMethod( 0 ).equals( "http_2d" ) ) {
									GameState.playSound( 23, 1 ) ;
									GameState.popupState = 11 ;
									hasExtraText = true ;
								}
								return true;
							case 42:
								// Back only works when allowed; it leaves the popup entirely when
								// it was opened from pause, and otherwise goes to popupState 1.
								if ( GameState.backAllowed ) {
									GameState.playSound( 35, 1 ) ;
									if ( GameState.returnToPause ) {
										GameState.returnToPause = false ;
										GameState.popupState = -1;
									} else {
										GameState.popupState = 1 ;
									}
								}
								return true;
							case 48:
								// A choice is submitted only after one was made; -1 means none,
								// and popupState then moves to 12, or to 1 for the second choice.
								if ( GameState.firstChoice != -1 ) {
									GameState game = GloftLBCR.game;
									int chosen = GameState.firstChoice;
									GLLib.submitFirstChoice( null ) ;
									GameState.popupState = 12 ;
								}
								return true;
							case 49:
								if ( GameState.secondChoice != -1 ) {
									GameState game = GloftLBCR.game;
									int chosen = GameState.secondChoice;
									GLLib.submitSecondChoice( null ) ;
									GameState.popupState = 1 ;
								}
								return true;
							case 66:
								confirmPending = true ;
								showAlert( 2, GameState.getText( 16437 ), true, true ) ;
								if ( ScreenFlags.multiSession ) {
									GameState.playSound( 23, 1 ) ;
								}
								return true;
							case 67:
								// Scrolling back at offset 0 reports no hit. Otherwise it resets
								// scrollBase and restarts the scroll timer with direction 1.
								if ( offset == 0 ) {
									return false;
								} else {
									GameState.scrollBase = -1 ;
									GameState.scrollDirection = 1 ;
									GameState.scrollTimer = 0 ;
									GameState.playSound( 23, 1 ) ;
									return true;
								}
							case 4099: {
								String price = GameState.secondPrice ;
								if ( offset + 2 >= GameState.offerCount ) {
									return true;
								}
								GameState.selectOffer( GameState.selectedOffer = offset + 2 ) ;
								if ( ScreenFlags.multiSession ) {
									GameState.playSound( 23, 1 ) ;
								}
								return true;
							}
							case 4100: {
								String price = GameState.thirdPrice;
								if ( offset + 3 >= GameState.offerCount ) {
									return true;
								}
								GameState.selectOffer( GameState.selectedOffer = offset + 3 ) ;
								if ( ScreenFlags.multiSession ) {
									GameState.playSound( 23, 1 ) ;
								}
								return true;
							}
							case 4105:
								GameState.playSound( 23, 1 ) ;
								GameState.openPage( 11 ) ;
								return true;
							case 4112:
								GameState.playSound( 23, 1 ) ;
								GameState.openPage( 12 ) ;
								return true;
							case 4118:
								GameState.setState( 36, true );
								return true;
							case 4141:
								// listScroll stays within 0 to offerCount minus 3; with 5 offers
								// it stops at 2. These cases break, so the scan goes on to earlier
								// entries.
								if ( GameState.listScroll > 0 ) {
									--GameState.listScroll;
								}
								break;
							case 4142:
								if ( GameState.listScroll < GameState.offerCount - 3 ) {
									++GameState.listScroll;
								}
								break;
							case 8196:
								if ( offset + 4 >= GameState.offerCount ) {
									return true;
								}
								GameState.selectOffer( GameState.selectedOffer = offset + 4 ) ;
								if ( ScreenFlags.multiSession ) {
									GameState.playSound( 23, 1 ) ;
								}
								return true;
							case 8197: {
								String price = GameState.thirdPrice ;
								if ( offset + 5 >= GameState.offerCount ) {
									return true;
								}
								GameState.selectOffer( GameState.selectedOffer = offset + 5 ) ;
								if ( ScreenFlags.multiSession ) {
									GameState.playSound( 23, 1 ) ;
								}
								return true;
							}
							default:
								break;
						}
					}
					break;
				}
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * Returns true when input filtering is on for this group and the entry is not
	 * in the list of allowed entries.
	 */
	private static boolean isEntryBlocked( int group, int kind, short[] entry ){
		// Blocks only when filtering is on and the group matches hudTimer, or hudTimer is 3. Kind
		// 20 always passes and any kind other than hoverIndex is blocked.
		if (!GameState.inputFilterEnabled) return false;
		if ( hudTimer == 3 || group == hudTimer ){
			if ( kind == 20 ) return false;
			if ( kind != hoverIndex ) return true;
			// An entry passes if a row's type equals entry[0] and the row value equals that type's
			// id field: element 9 for 20, 12 for 22 and 23, 14 for 24 and 25, 13 for 26, 17 for 27
			// and 28. For example, row {27, 5} lets through a type-27 entry whose entry[17] is 5.
			for ( int i = 0;i < hoverCount; i++ ){
				if ( inputFilterTable[i][0] == entry[ 0 ] )
				{
				switch( entry[ 0 ] ){
					case 20:
						if ( inputFilterTable[i][1] == entry[ 9 ] ) return false;
					break;
					case 23:
					case 22:
						if ( inputFilterTable[i][1] == entry[ 12 ] ) return false;
					break;
					
					case 24:
					case 25:
						if ( inputFilterTable[i][1] == entry[ 14 ] ) return false;
					break;
					
					case 26: if ( inputFilterTable[i][ 1 ] == entry[ 13 ] )return false; break;
					case 27: if ( inputFilterTable[i][ 1 ] == entry[ 17 ] )return false; break;
					case 28: if ( inputFilterTable[i][ 1 ] == entry[ 17 ] )return false; break;
				}
					
				}
			}
			return true;
		}
			return false;
	}

	public static boolean loadSprites( int set, int variant ) {
		// Passes -1 as the third argument of loadSpriteSet.
		return loadSpriteSet( set, variant, -1 );
	}

	/**
	 * Returns the sprite with the given index, loading it on first use.
	 */
	public static SoundManager getSprite( int index, int variant ) {
		// Valid indexes are 0 to 190; others return null. The first request loads the sprite into
		// column 0 and counts the load in spriteUseCount; variant plays no part.
		if ( index >= 0 && index < 191 ) {
			if ( sprites[index][0] == null ) {
				sprites[index][0] = GameState.loadSprite( 27, index, 1 );
				spriteUseCount[index]++;
			}
			return sprites[index][0];
		}
		return null;
	}

	public static void setInputFilter( int group, int index ) {
		// Group 0 leaves the current filter unchanged; any other group starts a new filter with no
		// allowed entries.
		if( group != 0 ) {
			hudTimer = group;
			hoverIndex = index;
			hoverCount = 0;
		}
	}

	public static void addInputFilterEntry( int type, int value ) {
		// Ignored until setInputFilter has set a group; rows beyond 15 are silently dropped.
		if( hudTimer != 0 ) {
			if( hoverCount >= 0xF ) {
				return;
			}
			inputFilterTable[hoverCount][0] = type;
			inputFilterTable[hoverCount][1] = value;
			++hoverCount;
		}
	}

	public static void startScrollAnimation( int x, int y ) {
		if( cursorOffset[0] != 3 ) {
			return;
		}
		// Uses entry 11 of the screen that adjustForWideScreen maps from 2, and returns early if
		// the screen or the entry is missing.
		short[][] frameCollection = frameData[adjustForWideScreen( 2 )];
		if( frameCollection == null ) {
			return;
		}
		short[] array = frameCollection[11];
		if( array == null ) {
			return;
		}
		cursorOffset[0] = 1;
		cursorOffset[1] = 0;
		placeItemSprite( x, y, array, array[5], 0, bufferSlots, true );
		baseOffsetA = 0;
		// The scroll runs from 0 to the rectangle's element 3, in steps of that distance divided
		// by pairDefaults[0].
		scrollStep = (( scrollTarget = bufferSlots[3]) - baseOffsetA) / pairDefaults[0];
	}

	public static void beginTransition( int level, int variant ) {
		// Passes true as the third argument of loadLevel.
		loadLevel( level, variant, true );
	}

	public static void requestScreen( int mode, int param ) {
		currentMode = mode;
		itemCount2 = param;
		hasExtraText = true;
		GameState.setState( 27, true );
		GameState.playSound( 25, 1 );
		// Every mode other than 6 and 0 clears the queued next screen and sub-screen.
		if ( currentMode != 6 && currentMode != 0 ) {
			GameState.nextSubScreen = -1;
			GameState.nextScreen = -1;
		}
	}

	public static void ensureInitialized( int mode, int param ) {
		// Runs only while confirmOpen is false; it sets the flag, so later calls do nothing.
		if ( !confirmOpen ) {
			resetPending();
			confirmOpen = true;
			lastChoice = 11287;
			lastAction = 11290;
			loadSpriteSet( 63, 1, -1 );
		}
	}

	/**
	 * Points at the centre of every entry on the given screen whose action matches.
	 */
	public static void drawEntriesMatching( int screen, int action ) {
		// Screens run from 0 to 67, and -1 is rejected because non-button entries use -1 as their
		// action.
		if( screen < 0 || screen >= 68 || action == -1 ) {
			return;
		}
		short[][] matchingEntries = frameData[screen];
		if( matchingEntries == null ) {
			return;
		}
		for( int i = matchingEntries.length - 1; i >= 0; --i ) {
			short[] array = matchingEntries[i];
			short entryAction;
			if( array != null ) {
				// Only entry types 27 and 28 carry an action id, in element 16.
				switch( array[0] ) {
					default: {
						entryAction = -1;
						break;
					}
					case 28: {
						entryAction = array[16];
						break;
					}
					case 27: {
						entryAction = array[16];
						break;
					}
				}
			}
			else {
				entryAction = -1;
			}
			if( action == entryAction ) {
				// getItemKind gives the sprite index and getSubType the module index; an entry
				// where either is -1 is skipped.
				int spriteSubType = getItemKind( array );
				int itemKind = getSubType( array );
				if( spriteSubType == -1 || itemKind == -1 ) {
					continue;
				}
				SpriteFrame module = sprites[spriteSubType][0].getSequence();
				int width = module.getModuleWidth( itemKind );
				int height = module.getModuleHeight( itemKind );
				// Points at the module's centre; an entry at (100, 40) with a 60 by 20 module
				// gives (130, 50).
				GameState.pointAt( array[1] + width / 2, array[2] + height / 2 );
			}
		}
	}

	/**
	 * Points at the centre of entry 13 on the given screen.
	 */
	public static void drawTileLabel( int screen, int unusedParam ) {
		if( screen < 0 || screen >= 68 ) {
			return;
		}
		short[][] frameCollection = frameData[screen];
		if( frameCollection == null ) {
			return;
		}
		// Returns quietly when the screen has fewer than 14 entries.
		if( 13 >= frameCollection.length ) {
			return;
		}
		short[] array = frameCollection[13];
		int itemKind = getItemKind( array );
		int subType = getSubType( array );
		if( itemKind == -1 || subType == -1 ) {
			return;
		}
		SpriteFrame module = sprites[itemKind][0].getSequence();
		int width = module.getModuleWidth( subType );
		int height = module.getModuleHeight( subType );
		// Points at the centre of the module's bounds, in the same way as drawEntriesMatching.
		GameState.pointAt( array[1] + width / 2, array[2] + height / 2 );
	}
}
