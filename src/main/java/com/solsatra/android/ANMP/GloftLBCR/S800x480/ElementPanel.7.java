package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import javax.microedition.lcdui.ad;

public final class ElementPanel implements GameFlags, LayoutConstants {
static        int draw_hover_id;
static int draw_ref_y;
static int draw_ref_id;
private static int rw_detect_skip;
private static Sprite[][] element_sprites = null;
private static int rect_width_extra = 0;
/**
 * Shared scratch row for drawLayoutRows. It is overwritten for every row, so it holds no state
 * between calls.
 */
private static short[] panel_data_buf = new short[15];
private static short[][][] panel_data_ref;
private static boolean rw_row_store;
public static int rw_detect_min;
private static boolean rw_ud_draw_show_hover;




/**
 * Draws the text rows of one info panel. Every row rebuilds the shared panel_data_buf from
 * pdata_source, adds the row's x/y offsets (row[0], row[1]) to buf[1]/buf[2], and copies row[2..7]
 * into buf[5..10]. Without the recopy, offsets would pile up from row to row. Row[8] is the string
 * id. Kinds not listed here draw nothing.
 */
private static void drawLayoutRows(ad g, int order, int posXoffset, int posYoffset, short[] pdata_source, int kind, int dataIndex) {
	int i;
	try {
		switch(kind) {

		case 0: // 玩家
			for (i = 0; i < panel_data_ref[kind].length; i++) {
				//==3== 初始化数据
				GLLib.copyArray(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
				panel_data_buf[1] += panel_data_ref[kind][i][0] + 0;
				panel_data_buf[2] += panel_data_ref[kind][i][1];
				// 更新字体颜色等
				GLLib.copyArray(panel_data_ref[kind][i], 2, panel_data_buf, 5, 6);
				//==4== 显示数据
				switch (i) {
				case 0: // username (name+lv)
					String info = GameState.getString(panel_data_ref[kind][i][8]);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				case 1: // VIP
					int viplevel = BitUtil.getField(dataIndex, 31);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(viplevel, GameState.language));
					break;
				case 2: // 斗志
					info = GameState.getString(panel_data_ref[kind][i][8]) + " " + formatDuration(BitUtil.getField(dataIndex, GameState.attributeOffset + 18));
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				case 3: // 元素活力
					info = GameState.getString(panel_data_ref[kind][i][8]) + " " + formatDuration(BitUtil.getField(dataIndex, 21));
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				}
			}
		break;
		case 1: // HERO
			for (i = 0; i < panel_data_ref[kind].length; i++) {
				//==3== 初始化数据
				GLLib.copyArray(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
				panel_data_buf[1] += panel_data_ref[kind][i][0] + 0;
				panel_data_buf[2] += panel_data_ref[kind][i][1];
				// 更新字体颜色等
				GLLib.copyArray(panel_data_ref[kind][i], 2, panel_data_buf, 5, 6);
				//==4== 显示数据
				switch (i) {
				case 0: // name
					String info = GameState.getString(panel_data_ref[kind][i][8]);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				case 1: // 生命
					int curHP = BitUtil.getField(dataIndex, 13);
					int maxHP = BitUtil.getField(dataIndex, 14);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(curHP, GameState.language) + "~" + GLLib.formatNumber(maxHP, GameState.language));
					break;
				case 2: // 战力名
					info = GameState.getString(panel_data_ref[kind][i][8]);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				case 3: // 战力
					int pwr = BitUtil.getField(dataIndex, 22);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(pwr, GameState.language));
					break;
				case 4: // 类型名
					info = GameState.getString(panel_data_ref[kind][i][8]);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				case 5: // 类型
					int heroKind = BitUtil.getField(dataIndex, GameState.attributeOffset + 15);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(heroKind, GameState.language));
					break;
				case 6: // 斗志
					info = GameState.getString(panel_data_ref[kind][i][8]) + " " +formatDuration(BitUtil.getField(dataIndex, GameState.attributeOffset + 18));
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				}
			}
		break;
		case 2: // 技能 敌兵
			for (i = 0; i < panel_data_ref[kind].length; i++) {
				//==3== 初始化数据
				GLLib.copyArray(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
				panel_data_buf[1] += panel_data_ref[kind][i][0] + 0;
				panel_data_buf[2] += panel_data_ref[kind][i][1];
				// 更新字体颜色等
				GLLib.copyArray(panel_data_ref[kind][i], 2, panel_data_buf, 5, 6);
				//==4== 显示数据
				switch (i) {
				case 0: // name
					String info = GameState.getString(panel_data_ref[kind][i][8]);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				case 1: // 战力
					int pwr = BitUtil.getField(dataIndex, 23);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(pwr, GameState.language));
					break;
				case 2: // 类型名
					info = GameState.getString(panel_data_ref[kind][i][8]);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				case 3: // 类型
					int heroKind = BitUtil.getField(dataIndex, GameState.attributeOffset + 15);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(heroKind, GameState.language));
					break;
				case 4: // 斗志
					info = GameState.getString(panel_data_ref[kind][i][8]) + " " +formatDuration(BitUtil.getField(dataIndex, GameState.attributeOffset + 18));
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				}
			}
		break;
		case 3: // 装备 宝物
			switch(BitUtil.getField(dataIndex, 9)) {
			case 3: //武器
			case 6: //防御
				for (i = 0; i < panel_data_ref[kind].length; i++) {
					//==3== 初始化数据
					GLLib.copyArray(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
					panel_data_buf[1] += panel_data_ref[kind][i][0] + 0;
					panel_data_buf[2] += panel_data_ref[kind][i][1];
					// 更新字体颜色等
					GLLib.copyArray(panel_data_ref[kind][i], 2, panel_data_buf, 5, 6);
					//==4== 显示数据
					switch (i) {
					case 0: // name (red)
						String info = GameState.getString(panel_data_ref[kind][i][8]);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
						break;
					case 1: // 印加属性
						int prop = BitUtil.getField(dataIndex, 27);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, "+ " +GLLib.formatNumber(prop, GameState.language));
						break;
					case 2: // 品级名
						info = GameState.getString(panel_data_ref[kind][i][8]);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
						break;
					case 3: // 品级
						int grade = BitUtil.getField(dataIndex, GameState.attributeOffset + 15);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(grade, GameState.language));
						break;
					case 4: // 斗志
						info = GameState.getString(panel_data_ref[kind][i][8]) + " " +formatDuration(BitUtil.getField(dataIndex, GameState.attributeOffset + 18));
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
						break;
					}
				}
				break;
			case 1: // 坐骑
				// Mounts take their row layout from panel_data_ref[8], not from
				// panel_data_ref[kind]. Only field values 3, 6 and 1 draw anything.
				for (i = 0; i < panel_data_ref[8].length; i++) {
					//==3== 初始化数据
					GLLib.copyArray(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
					panel_data_buf[1] += panel_data_ref[8][i][0] + 0;
					panel_data_buf[2] += panel_data_ref[8][i][1];
					// 更新字体颜色等
					GLLib.copyArray(panel_data_ref[8][i], 2, panel_data_buf, 5, 6);
					//==4== 显示数据
					switch (i) {
					case 0: // name
						String info = GameState.getString(panel_data_ref[8][i][8]);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
						break;
					case 1: // 战力
						int prop = BitUtil.getField(dataIndex, 26);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(prop, GameState.language));
						break;
					case 2: // 斗志
						info = GameState.getString(panel_data_ref[8][i][8]);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
						break;
					case 3: // name
						info = GameState.getString(panel_data_ref[8][i][8]);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
						break;
					}
				}
				break;
			}
		break;
		case 4: { // HERO_NUM
			// Single-row kind: only row 0 of the layout is used.
			GLLib.copyArray(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
			panel_data_buf[1] += panel_data_ref[kind][0][0] + 0;
			panel_data_buf[2] += panel_data_ref[kind][0][1];
			// 更新字体颜色等
			GLLib.copyArray(panel_data_ref[kind][0], 2, panel_data_buf, 5, 6);
			int value = BitUtil.getField(dataIndex, GameState.attributeOffset + 34);
			String info = GLLib.replaceParam(GameState.getString(8214), String.valueOf(value));
			drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
			break;
		}
		case 6: // WISH_HERO
			for (i = 0; i < panel_data_ref[kind].length; i++) {
				//==3== 初始化数据
				GLLib.copyArray(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
				panel_data_buf[1] += panel_data_ref[kind][i][0] + 0;
				panel_data_buf[2] += panel_data_ref[kind][i][1];
				// 更新字体颜色等
				GLLib.copyArray(panel_data_ref[kind][i], 2, panel_data_buf, 5, 6);
				//==4== 显示数据
				switch (i) {
				case 0: // name
					String info = GameState.getString(panel_data_ref[kind][i][8]);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				case 1: // 类型
					int heroKind = BitUtil.getField(dataIndex, GameState.attributeOffset + 15);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(heroKind, GameState.language));
					break;
				case 2: // 斗志
					info = GameState.getString(panel_data_ref[kind][i][8]) + " " +formatDuration(BitUtil.getField(dataIndex, GameState.attributeOffset + 18));
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				}
			}
			break;
		case 9: { // BAOXIANG
			GLLib.copyArray(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
			panel_data_buf[1] += panel_data_ref[kind][0][0] + 0;
			panel_data_buf[2] += panel_data_ref[kind][0][1];
			// 更新字体颜色等
			GLLib.copyArray(panel_data_ref[kind][0], 2, panel_data_buf, 5, 6);
			//==4== 显示数据
			String info = GameState.getString(panel_data_ref[kind][0][8]);
			drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
			break;
		}
		case 10: // QUANFU_DETAIL
			for (i = 0; i < panel_data_ref[kind].length; i++) {
				//==3== 初始化数据
				GLLib.copyArray(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
				// Only this kind shifts x by rect_width_extra.
				panel_data_buf[1] += rect_width_extra + panel_data_ref[kind][i][0];
				panel_data_buf[2] += panel_data_ref[kind][i][1];
				// 更新字体颜色等
				GLLib.copyArray(panel_data_ref[kind][i], 2, panel_data_buf, 5, 6);
				//==4== 显示数据
				switch (i) {
				case 0: // 围观信息
					int num = BitUtil.getField(dataIndex, 30);
					String info;
					if (num>0) {
						info = GLLib.formatNumber(num, GameState.language);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.replaceParam(GameState.getString(8218), info));
					} else {
						// With no count, item 703 shows the global counterValue instead of field
						// 29.
						if (dataIndex==703) {
							info = GLLib.replaceParam(GameState.getString(13458), String.valueOf(GameState.counterValue));
							drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
						} else {
							info = String.valueOf(BitUtil.getField(dataIndex, 29));
							drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.replaceParam(GameState.getString(8217), info));
						}
					}
					break;
				}
			}
		}
	} catch (Exception e) {
		// 布局数据不完整时跳过剩余的行
	}

}

/** 绘制单个的精灵图片 */
private static void drawSpriteFrame(ad g, int order, int posXoffset, int posYoffset, short[] pdata, int spid, int frameid_1, int frameid_2) {
	if (pdata == null || isBlocked(1, order, pdata)) { return; }
	// 绘制帧
	if (pdata[7] < 0 && pdata[8] >= 0 && frameid_1 < 0) {
		drawSprite(order, posXoffset, posYoffset, pdata);
	} else {
		int spIndex1 = pdata[5];
		short spIndex2 = pdata[6];
		if (spid >= 0) {
			// 指定了精灵时使用它的第一个子精灵
			spIndex1 = spid;
			spIndex2 = (short) 0;
		}
		int frameid = pdata[7];
		// In flip mode 2 the alternate frame pdata[13] is used, or frameid_2 when an override is
		// given. In every other mode frameid_1 overrides pdata[7].
		if (frameid_1 < 0 ) { // 正常顺序绘制
			if (pdata[11] == 1 && 2 == pdata[12]) {
				frameid = pdata[13];
			}
		} else { // 使用指定的帧ID
			if (pdata[11] == 1 && 2 == pdata[12]) {
				if( frameid_2>=0 ) frameid = frameid_2;
			} else {
				if( frameid_1>=0 ) frameid = frameid_1;
			}
		}

		short actionid = pdata[9];
		if (element_sprites[spIndex1] == null) {
			GLLib.debugLog("GUI sprite1 null");
			return ;
		}
		if ( element_sprites[spIndex1][spIndex2] == null) {
			GLLib.debugLog("GUI sprite2 null ========================");
			return ;
		}
		SpriteFrame sprite = element_sprites[spIndex1][spIndex2].getSpriteFrame();
		if (sprite == null) {
			GLLib.debugLog("GUI sprite3 null");
			return ;
		}
		// 设置调色板
		if (actionid >= 0 && actionid < sprite.getPaletteCount()) {
			sprite.setPalette(actionid);
		}
		// 翻转方式为1时改用对应的调色板
		if (pdata[11] == 1 && 1 == pdata[12]) {
			// Palette mode 1: the palette index comes from frameid_2 when an override is given,
			// else from pdata[13]. Out-of-range values keep the action palette.
			int sid = frameid_1 >= 0 ? frameid_2 : pdata[13];
			if( sid>=0 && sid<sprite.getPaletteCount())  sprite.setPalette(sid);
		}
		if (pdata[11] == 0) {
			// 未滚动且位置和元素都与当前悬停项一致时，按悬停方式绘制
			if( GameState.scrollState==0 && pdata[1]==draw_hover_id && pdata[2]==draw_ref_y  && pdata[0]==draw_ref_id  && ! rw_ud_draw_show_hover) {
				if (pdata[14]==2) { //采用对齐方式的时候
					int[] anchors = {posXoffset, posYoffset};
					short anchor = pdata[15];
					// The anchor is swapped in place for the hover draw and must be restored
					// afterwards. Otherwise the layout data keeps the hover anchor for later
					// frames.
					pdata[15] = 80;
					alignPosition(anchors, pdata, spIndex1, frameid);
					sprite.paintFrameAnchored(g, frameid, pdata[1] + anchors[0], pdata[2] + anchors[1], 0, pdata[15]);
					pdata[15] = anchor;
				} else {
					sprite.paintFrame(g, frameid, pdata[1] + posXoffset, pdata[2] + posYoffset, 0);
				}
			} else {
				sprite.paintFrame(g, frameid, pdata[1] + posXoffset,  pdata[2] + posYoffset, 0);
			}
		} else {
			// ---------定位方式 x,y通过坐标点确定的位置
			switch (pdata[14]) {
			// ----左上方
			case 0:
				sprite.paintFrame(g, frameid, pdata[1] + posXoffset, pdata[2] + posYoffset, 0);
				break;
			case 1:
				sprite.paintFrame(g, frameid, pdata[1] + posXoffset, pdata[2] + posYoffset, 0);
				break;
			case 2: { // 对齐方式
				int[] anchors = {posXoffset, posYoffset};
				alignPosition(anchors, pdata, spIndex1, frameid);
				sprite.paintFrameAnchored(g, frameid, pdata[1] + anchors[0], pdata[2] + anchors[1], 0, pdata[15]);
				break;
			}
			}
		}

		// The hover suppression flag lasts for one drawn frame only. The palette is reset because
		// sprites are shared, and the next user would otherwise inherit this tint.
		rw_ud_draw_show_hover = false;
		sprite.setPalette(0);
	}
}

/**
 * 用于物品刻字
 * @param g
 * @param posXoffset
 * @param posYoffset
 * @param pdata
 * @param spid
 * @param frameid_1
 * @param frameid_2
 * @param str
 */
private static void drawSpriteNamed(ad g, int order, int posXoffset, int posYoffset, short[] pdata, 
				int spid, int frameid_1, int frameid_2, String str){
	if (pdata==null || isBlocked(1, order, pdata)) {
		return ;
	}
	// 绘制帧
	if (pdata[7] < 0 && pdata[8] >= 0 && frameid_1 < 0) {
		drawSprite(order, posXoffset, posYoffset, pdata);
		// The label uses the frame index stored in the element's own sprite, not an override
		// frame.
		drawSlotLabel(g, posXoffset, posYoffset, pdata, element_sprites[pdata[5]][pdata[6]].getFrameIndex(), element_sprites[pdata[5]][pdata[6]].getSpriteFrame(), true, str);
	}else {
		int spIndex1 = pdata[5];
		short spIndex2 = pdata[6];
		if (spid >= 0) {
			// 指定了精灵时使用它的第一个子精灵
			spIndex1 = spid;
			spIndex2 = (short) 0;
		}
		int frameid = pdata[7];
		if (frameid_1 < 0 ) { // 正常顺序绘制
			if (pdata[11] == 1 && 2 == pdata[12]) {
				frameid = pdata[13];
			}
		} else if (!(pdata[11] == 1 && 2 == pdata[12])) { // 未翻转时使用指定的帧ID
			if( frameid_1>=0 ) frameid = frameid_1;
		}
		short actionid = pdata[9];
		if (element_sprites[spIndex1] == null) { 
			GLLib.debugLog("GUI sprite1 null"); 
			return ; 
		} 
		if ( element_sprites[spIndex1][spIndex2] == null) { 
			GLLib.debugLog("GUI sprite2 null");
			// For this one sprite in menu 26 a missing sub-sprite triggers a load and drawing
			// continues. Any other missing sub-sprite skips the draw.
			if (spIndex1==38 && spIndex2==0 && GameState.currentMenu==26) {
				createSprites(5, 2, -1);
				GLLib.debugLog(" draw_spriteid==38 && draw_sprite_subid== 0 : NULL ***************************** CMNR: ");
				GLLib.debugLog(" Gui.LoadLayer_Sprites(DATA.GUI_FRIEND_HELP_MENU, Game.k_RGB_CACHE); ");
			}else {
				return ;
			}
		}
		SpriteFrame sprite = element_sprites[spIndex1][spIndex2].getSpriteFrame();
		if (sprite == null) { 
			GLLib.debugLog("GUI sprite3 null"); 
			return ; 
		} 
		// 设置调色板
		if (actionid >= 0 && actionid < sprite.getPaletteCount() ) {
			sprite.setPalette(actionid);
		}
		// 翻转方式为1时改用对应的调色板
		if (pdata[11] == 1 && 1 == pdata[12]) {
			// Palette mode 1 applies only when no frame override is given.
			int sid = frameid_1 < 0 ? pdata[13] : -1;
			if( sid>=0 && sid<sprite.getPaletteCount()) { 
				sprite.setPalette(sid);
			}
		}
		// 设置是否是悬停状态
		if (pdata[11] == 0) {
			// 未滚动且位置和元素都与当前悬停项一致时，按悬停方式绘制
			if( GameState.scrollState==0 && pdata[1]==draw_hover_id && pdata[2]==draw_ref_y  && pdata[0]==draw_ref_id  ) {
				if (pdata[14]==2) { //采用对齐方式的时候
					int[] anchors = {posXoffset, posYoffset};
					short anchor = pdata[15];
					// The hover anchor depends on pdata[22]. The original anchor is restored right
					// after the draw.
					pdata[15] = (short) (pdata[22]==0 ? 96 : 84);
					alignPosition(anchors, pdata, spIndex1, frameid);
					sprite.paintFrameAnchored(g, frameid, pdata[1] + anchors[0],  pdata[2] + anchors[1], 0, pdata[15]);
					pdata[15] = anchor;
				} else {
					// begin/endEffect must stay paired, or effect 14 would remain active for later
					// draws.
					GLLib.beginEffect(14);
					GLLib.setEffect(14, 0, -1);
					sprite.paintFrame(g, frameid, pdata[1] + posXoffset, pdata[2] + posYoffset, 0);
					GLLib.endEffect(14);
				}
			} else {
				sprite.paintFrame(g, frameid, pdata[1] + posXoffset, pdata[2] + posYoffset, 0);
			}
		} else {
			// ---------定位方式 x,y通过坐标点确定的位置
			switch (pdata[14]) {
			// ----左上方
			case 0:
				sprite.paintFrame(g, frameid, pdata[1]+posXoffset, pdata[2]+posYoffset, 0);
				break;
			case 1:
				sprite.paintFrame(g, frameid, pdata[1]+posXoffset, pdata[2]+posYoffset, 0);
				break;
			case 2: { // 对齐方式
				int[] anchors = {posXoffset, posYoffset};
				short oldAnchor = pdata[15];
				// When pdata[22] is 0 the anchor is temporarily forced to 98 for this draw, then
				// restored.
				pdata[15] = pdata[22] == 0 ? (short) 98 : pdata[15];
				alignPosition(anchors, pdata, spIndex1, frameid);
				sprite.paintFrameAnchored(g, frameid, pdata[1] + anchors[0], pdata[2] + anchors[1], 0, pdata[15]);
				pdata[15] = oldAnchor;
				break;
			}
			}
		}
		// The palette is reset before the label, so the label is drawn with the sprite on palette
		// 0.
		sprite.setPalette(0);
		drawSlotLabel(g, posXoffset, posYoffset, pdata, frameid, sprite, false, str);
	}
}

/** 文字--一个text item   */
private static void drawTextItem(ad g, int order, int posXoffset, int posYoffset, short[] pdata, String text) {
	if (pdata==null || isBlocked(1, order, pdata)) {
		return ;
	}
	String str = null;
	int anchor = 0;
	int ox = posXoffset;
	int oy = posYoffset;
	// 配置字体
	SpriteFrame lbt = GameState.fonts[pdata[7]];
	lbt.setPalette(0);
	if( pdata[8]>=0 && pdata[8]<lbt.getPaletteCount())	lbt.setPalette(pdata[8]);
	// 配置锚
	switch ( pdata[9]) {
		case 0: // 左
			anchor = 4;
			break;
		case 1: // 水平居中
			anchor = 1;
			// Centre and right alignment move the origin into the box. For example, a width of 120
			// adds 60 for centre and 120 for right.
			ox += (pdata[5] >> 1);
			break;
		case 2: // 右
			anchor = 8;
			ox += pdata[5];
			break;
		}

	switch ( pdata[10]) {
		case 0: // 上
				anchor |= 0x10;
				break;
		case 1: // 垂直居中
			anchor |= 2;
			oy += (pdata[6] >> 1);
			break;
		case 2: // 下
			anchor |= 0x20;
			oy += pdata[6];
			break;
		}
	// An explicit text wins. Otherwise a negative string id pdata[11] draws nothing.
	if (text != null) {
		str = text;
	} else if (pdata[11]>=0) {
		str = GameState.getString( pdata[11]);
	}
	// 判断是否是走马灯的样式
	if ( str!= null) {
		// 如果是走马灯的样式
		if (pdata[0]==24 &&  pdata[15]==0 ) {
			// 如果有长文本，采用横向移动
			lbt.measureString(str);
			if(SpriteFrame.textWidth>pdata[5]) { // 长文本
				// pdata[16] is the marquee offset, kept in the layout data itself. It advances 2
				// px per call. On wrap, or when rw_row_store requests a restart, it resets to
				// minus the box width. For a 100 px box and 250 px text it runs from -100 to 250,
				// which is about 175 calls per pass.
				pdata[16] += 2; // 每次移动2个像素
				if(pdata[16]>SpriteFrame.textWidth || rw_row_store) {
					rw_row_store = false;
					pdata[16] = (short) -pdata[5];
				}
				// Clip to the box column for the full screen height, then restore the full-screen
				// clip. Otherwise later drawing would be cut off.
				GLLib.setClip(pdata[1], 0, pdata[5], GLLib.getScreenHeight());
				// Language 17 scrolls in the opposite direction.
				if(GameState.language==17){
					lbt.drawString(g, str , pdata[1]+ ox+pdata[16], pdata[2]+oy, anchor);
				}else{
					lbt.drawString(g, str , pdata[1]+ ox-pdata[16], pdata[2]+oy, anchor);
				}
				GLLib.setClip(0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());
			} else { // 短文本
				lbt.drawString(g, str , pdata[1]+ ox, pdata[2]+oy, anchor);
			}
			lbt.setPalette(0);
			return ;
		}
		// 按方框大小换行
		short[] rectAll = lbt.wrapText(str, pdata[5],pdata[6]);
		// 如果是滚屏字段
		if (pdata[0]==24 &&  pdata[15]==1) {

			int fontHeight = lbt.getLineHeight();
			// 文字所占高度
			int colHeight = fontHeight *rectAll[0] + lbt.getLineSpacing() * (rectAll[0] - 1) + pdata[6];
			// 文字显示的方框
			short boxHeight = pdata[6];
			short maxHeight = rectAll[0];
			int col_detect_width = lbt.getCharHeight() *maxHeight+ lbt.getLineSpacing()*(maxHeight-1);
			// Scrolling only happens when the wrapped lines, measured by char height, exceed the
			// box height.
			boolean enableScroll =   ( col_detect_width>boxHeight) ;
			if( enableScroll ){
				// (anchor | 2) is never zero, so the vertical-centre bit is always cleared here.
				int scrollAnchor = (anchor | 2) != 0 ? anchor & ~2 : anchor;
				GLLib.setClip(pdata[1], pdata[2], pdata[5] , pdata[6]);
				if( rw_row_store ) rw_row_store = false;
				// The text starts at the bottom edge of the box and moves up by rw_detect_min.
				// That value is a static shared by all scrolling text, so only one such block
				// scrolls independently at a time.
				lbt.drawPage(g, str, rectAll,pdata[1]+ ox, pdata[2]+pdata[6]-rw_detect_min, 0, 999,scrollAnchor);
				// 循环读取
				if( rw_detect_min>=colHeight) { rw_detect_min=fontHeight;    rw_detect_skip=0;}
				// 停留一段时间后才开始滚动
				if( rw_detect_skip>20){
					rw_detect_min+=2; // 行字符的循环
				}else{
					rw_detect_skip++;
				}
				GLLib.setClip(0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());
			} else {
				lbt.drawPage(g, str, rectAll,pdata[1]+ ox, pdata[2]+oy, 0, -1,  anchor);
			}
			lbt.setPalette(0);
			return ;
		}
		// 其他的默认采用自动换行的策略
		lbt.drawPage(g, str,  rectAll,pdata[1]+ ox, pdata[2]+oy, 0, -1,  anchor);
	}
	lbt.setPalette(0);
}

}
