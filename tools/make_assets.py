#!/usr/bin/env python3
# Makes the game's data in src/main/assets/: the tables pack "10" (buildings, quests, items, levels),
# the default city and ground "8", the GUI layouts "9", the sprite packs "s0".."s7" (plain solid
# placeholder shapes, and bitmap fonts copied from the machine's DejaVu Sans), the texts "text0" and
# short silent sounds "snd", and the initial tuning feed "InitialFeed.bin". Formats: packs and texts
# as GLLib reads them, sprites as SpriteFrame reads them, entries as the game's loaders parse them. Needs Python 3 with Pillow and DejaVu fonts
# (Debian: python3-pil, fonts-dejavu-core):   python3 tools/make_assets.py
import io
import json
import os
import struct

from PIL import Image, ImageDraw, ImageFont

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets')
FONT_FILE = '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'


def pack(entries, kind=0):
    """GLLib's pack: short n, n x (byte type, int length), then the entries back to back."""
    head = struct.pack('>h', len(entries))
    for e in entries:
        head += struct.pack('>bi', kind, len(e))
    return head + b''.join(entries)


def table(records, fields):
    """ArgTypeTable: two ignored shorts, fields, records, a type byte per field (32: int), 'H', values."""
    data = struct.pack('>hhhh', 0, 0, fields, len(records)) + bytes([32] * fields) + b'H'
    for r in records:
        r = list(r) + [0] * (fields - len(r))
        data += struct.pack('>%di' % fields, *r)
    return data


def save(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


# ---- tables: pack "10" ----

# Building columns (the loaders' use): 0 listed, 1 unlocked, 2 clipped, 4 id, 5 shop id, 6 hidden,
# 9 kind, 10 price, 13/14 level min/max, 15 income, 18 income time (s), 21 build time (s),
# 22 money cost, 23 energy cost, 24 footprint, 25 construction steps (Building.maxLevel: 0 builds at once,
# CityBuildMap.finishPlacement; construction frames exist for footprints 2-4 only, so footprint 1 takes 0;
# only a construction's end tells the quests of a house, shop or special building, so those have
# footprint 2; road pieces are built at once, and footprint 2: CityBuildMap.loadNeighborsOf samples the cells
# around a piece of two by two, and a train marks itself on the road after 20 steps in one piece, PersonSprite.onExit),
# 29 player level needed, 31 experience (a crop's: the collection item its harvest floats out),
# 33 withered look (1: a category 5 item withered or being cleared draws the lot sprite's frame 1,
# Building.drawSpecialIcon; a row of the lot's list with it can be chosen, ElementPanel.applyActionList), 34 neighbour bonus.
BUILDING_FIELDS = 40
# id: (name, price, footprint, income, income seconds, build seconds, level needed); a building is drawn
# with sprite category * 50 + sub-id (GameState.getGraphicIndex), so none takes a GUI slot's sprite (4, 6, 14 ...)
BUILDINGS = {
    7: ('Cottage', 100, 2, 10, 60, 10, 0), 8: ('Town House', 250, 2, 25, 120, 20, 1),
    9: ('Villa', 600, 2, 60, 300, 30, 2),
    100: ('Apartments', 400, 2, 40, 180, 30, 1), 101: ('Tower Block', 900, 2, 90, 600, 60, 3),
    200: ('Bakery', 300, 2, 30, 120, 20, 1), 201: ('Cafe', 500, 2, 50, 240, 30, 1),
    202: ('Market', 800, 2, 80, 480, 40, 2),
    300: ('Road', 10, 2, 0, 0, 0, 1), 301: ('Path', 5, 2, 0, 0, 0, 1),
    411: ('Park', 200, 2, 0, 0, 10, 1), 413: ('Fountain', 150, 1, 0, 0, 10, 1),
    500: ('Empty Lot', 0, 1, 0, 0, 0, 1), 501: ('Debris', 50, 1, 0, 0, 0, 1), 502: ('Wheat', 20, 1, 0, 30, 300, 1),
    600: ('Town Hall', 2000, 2, 0, 0, 120, 1), 601: ('Statue', 1200, 2, 0, 0, 60, 2),
    602: ('Bonus Shop', 1000, 2, 100, 600, 60, 2),
    700: ('Land', 0, 1, 0, 0, 0, 0), 701: ('Land for cash', 0, 1, 0, 0, 0, 0),
}
# a crop (planted on an empty lot: ripe after its income seconds, withered its build seconds later) and its product
CROPS = {502: 5}
SHOP_ORDER = [5, 0, 1, 2, 3, 7, 6, 4]   # ElementPanel.groupIds
# the items of the shop in its order (ElementPanel.itemIndex): texts from 9216 name them, GUI slots from 53 show them
flat = [b for c in SHOP_ORDER for b in sorted(BUILDINGS) if b // 100 == c and b != 500]


def building_record(bid):
    name, price, size, income, income_s, build_s, level = BUILDINGS[bid]
    r = [0] * BUILDING_FIELDS
    r[0] = r[1] = 0 if bid == 500 else 1
    r[4] = r[5] = bid
    r[10] = price
    r[13], r[14] = 0, 100
    r[15], r[18], r[21] = income, income_s, build_s
    r[22], r[23] = price // 10, 1
    r[24], r[25] = size, 5 if size > 1 and bid // 100 != 3 else 0
    r[29], r[31] = level, CROPS.get(bid, max(1, price // 20))
    r[6] = 1 if bid == 701 else 0     # priced in cash (land: TableConfig's small prices)
    r[33] = 1 if bid == 501 or bid in CROPS else 0    # a crop withered shows debris; Debris is one ripe and withered at once, cleared by a tap (Building.onTouch)
    return r


levels = [[i, (0, 10, 30, 60, 100)[i], 60, 5 * i, 2, 1] for i in range(5)]
# Quest rows: 0 id, 1 sub-quests (their goals in the rows after), 2 start rule (1: at level, 13: after
# quest), 3 its value, 4 goal kind (QuestManager: 4 and 11 collect, 8 and 10 build, 7 construction reaches the
# level in column 8, 3 move, 17 collect the item of column 7), 5 count, 7 building id, 8 level, 9 coins, 10 xp.
quests = [
    [1, 1, 1, 1, 4, 1, 0, 7, 0, 100, 10],
    [2, 2, 13, 1, 8, 3, 0, 300, 0, 150, 15],
    [0, 0, 0, 0, 8, 1, 0, 200, 0],
    [3, 1, 1, 2, 7, 1, 0, 200, 5, 300, 30],
    [4, 1, 13, 1, 17, 3, 0, CROPS[502], 0, 100, 10],
]
quests += [[0]] * (16 - len(quests))
# Floating items: 18 rows of 13 fields; column 1 of rows 0, 6, 12 starts a section; 10-12 rewards.
items = [[r, (0, 24, 48)[r // 6], 0, 0, 0, 0, 0, 0, 0, 0, 5 + r, 1, 0] for r in range(18)]
tables = [table([building_record(b) for b in sorted(BUILDINGS)], BUILDING_FIELDS), table(quests, 15)]
tables += [table([], 1)] * 7 + [table(items, 13)] + [table([], 1)] * 3 + [table(levels, 6)]
save('10', pack(tables))

# ---- the initial tuning feed: "InitialFeed.bin", JSON text as TableConfig.loadTables reads it ----
# Each building's row holds its values at the columns its table sets (TableConfig.argOffsets), the
# land's rows its 12 prices (700 in coins, others in cash), watering its minutes: the values in use.
FEED_OFFSETS = {'business': [8, 12, 17, 20, 23], 'superbuilding': [8, 12, 17, 20],
                'housing': [8, 12, 13, 14, 17, 20, 22, 36], 'decoration': [8, 12, 32, 36],
                'landmark': [8, 12, 13, 14, 17, 20, 22, 23, 27], 'farming': [8, 12, 20, 21, 31],
                'public': [8, 12, 17, 20, 26, 27]}
FEED_TABLES = {0: 'housing', 1: 'superbuilding', 2: 'business', 3: 'public', 4: 'decoration', 5: 'farming', 6: 'landmark'}


def feed_row(i, values):
    return {'i': str(i), 'v': ','.join(str(v) for v in values)}


feed = {name: {'data': []} for name in FEED_OFFSETS}
for b in sorted(BUILDINGS):
    if b // 100 in FEED_TABLES:
        name = FEED_TABLES[b // 100]
        feed[name]['data'].append(feed_row(b, [building_record(b)[o] for o in FEED_OFFSETS[name]]))
feed['expand'] = {'data': [feed_row(700, range(5000, 60001, 5000)), feed_row(701, range(10, 66, 5))]}
feed['watering'] = {'data': [feed_row(0, [0])]}
save('InitialFeed.bin', json.dumps({'_tables': feed}, indent=1).encode('utf-8'))

# ---- the default city and the ground: pack "8" ----

# The ground is as tall as the land's 4x4 blocks reach (CityBuildMap.computeExtensionOrigins, markDiamondBorder).
COLUMNS, ROWS = 66, 72


def obj(kind, x, y, params=()):
    return struct.pack('>BhhhB', kind, 0, x, y, len(params)) + struct.pack('>%dh' % len(params), *params)


def cell(cx, cy):
    """CityBuildMap.cellToScreenX/Y of the player's city: origin 66 * 96 / 2, 240."""
    return COLUMNS * 96 // 2 + (cx - cy) * 48 - 48, 240 + (cx + cy) * 24 + 24


centre = cell(33, 33)
city = obj(1, centre[0] - 400, centre[1] - 240)
# CityBuildMap's loader takes kinds 2 to 7 (categories 0 to 5): special buildings (600) come from the shop.
for bid, cx, cy in [(500, 39, 34), (7, 30, 34), (8, 31, 36), (9, 34, 34), (100, 31, 29), (200, 35, 31), (201, 35, 37),
                    (411, 28, 31), (501, 29, 37)]:
    city += obj(bid // 100 + 2, *cell(cx, cy), params=(bid % 100, 0))
# The road, in pieces of two by two cells, a column aside where it passes the Villa and the Cottage (a road piece by it:
# CityBuildMap.refreshPlacementGrid). A train starts at the first piece listed with mask bit 16 (pieces' cells above or
# below it; PersonSprite.placeAtStart), the south end, and turns back at a piece with such cells on one side only (bit 31).
for cx, cy in [(33, 40), (33, 38), (33, 36), (32, 34), (33, 32), (33, 30), (33, 28)]:
    city += obj(5, *cell(cx, cy), params=(0, 0))
# Ground values: 5 land not yet bought, 0 the city's land, 1 to 4 its edges. All is 5 but the one 1 at the top of
# the first land (iso cell 17, 17): the blocks bought are opened from it as the game loads (GameState.onExtensionLoaded).
ground = bytearray([5] * (COLUMNS * ROWS))
ground[22 * COLUMNS + 33] = 1


# ---- sprites ----

def png(image):
    out = io.BytesIO()
    image.save(out, 'PNG', optimize=True)
    return out.getvalue()


def sprite(images, modules, frames, anims, font=None, rect=None, time=1):
    """SpriteFrame data; frames: lists of (module, x, y); anims: lists of frame ids (one step each, of
    time units; 0 holds it, Screen.stopOnZeroDelay); rect: the collision rectangle x, y, w, h of every
    frame (the buildings' touch area)."""
    data = struct.pack('>h', len(images))
    for image in images:
        b = png(image)
        data += struct.pack('>i', len(b)) + b
    data += struct.pack('>hb', len(modules), 0)
    for m in modules:
        data += struct.pack('>4h', *m)
    data += struct.pack('>h', len(frames))
    for parts in frames:
        data += struct.pack('>h', len(parts))
        for m, x, y in parts:
            data += struct.pack('>3hb', m, x, y, 0)
        data += struct.pack('>h', 0) if rect is None else struct.pack('>h4h', 1, *rect)
    data += struct.pack('>h', len(anims))
    for frame in anims:
        data += struct.pack('>h4h', 1, frame, time, 0, 0)
    if font is None:
        return data + struct.pack('>h', 0)
    codes, metrics = font
    return data + struct.pack('>h%dh5h' % len(codes), len(codes), *codes, *metrics)


def darker(rgb, f):
    return tuple(int(c * f) for c in rgb)


def box(w, h, rgb, word=None, palettes=4):
    """One solid rectangle, a word on it if given; palettes: the colour, pressed, disabled, lit."""
    shades = [rgb, darker(rgb, 0.6), (128, 128, 128), tuple(min(255, c + 70) for c in rgb)][:palettes]
    images = []
    for shade in shades:
        image = Image.new('RGBA', (w, h), shade + (255,))
        draw = ImageDraw.Draw(image)
        draw.rectangle([0, 0, w - 1, h - 1], outline=(0, 0, 0, 255))
        if word:
            font = ImageFont.truetype(FONT_FILE, 16)
            tw = draw.textlength(word, font=font)
            draw.text(((w - tw) / 2, (h - 18) / 2), word, font=font, fill=(255, 255, 255, 255))
        images.append(image)
    return images


def plain(w, h, rgb, dx=0, dy=0, word=None, count=64, palettes=4, time=1):
    """A placeholder: every module, frame and animation shows the one shape, its top-left at dx, dy."""
    return sprite(box(w, h, rgb, word, palettes), [(0, 0, w, h)] * count, [[(0, dx, dy)]] * count, list(range(count)),
                  rect=(dx, dy, w, h), time=time)


def words(labels, w, h, rgb, widths=None, colours=None):
    """A button sheet: frame i is a button with the word labels[i] (a list, or a dict for some frames),
    w wide or as wide as widths gives for i, in rgb or the colour colours gives for i."""
    labels = dict(enumerate(labels)) if isinstance(labels, list) else labels
    keys = sorted(labels)
    widths = [(widths or {}).get(key, w) for key in keys]
    sheets = [Image.new('RGBA', (w, h * len(keys))) for _ in range(4)]
    for i, key in enumerate(keys):
        for sheet, image in zip(sheets, box(widths[i], h, (colours or {}).get(key, rgb), labels[key])):
            sheet.paste(image, (0, i * h))
    modules = [(0, i * h, widths[i], h) for i in range(len(keys))]
    frames = [[(keys.index(i) if i in labels else 0, 0, 0)] for i in range(64)]
    return sprite(sheets, modules, frames, list(range(64)))


FONT_COLOURS = [(255, 255, 255), (20, 20, 20), (255, 220, 40), (255, 255, 255), (60, 220, 60), (240, 60, 60)]


def font(size):
    """A bitmap font: the printable ASCII of DejaVu Sans Bold, one module a character, six colours."""
    face = ImageFont.truetype(FONT_FILE, size)
    ascent, descent = face.getmetrics()
    chars = [chr(c) for c in range(33, 127)]
    widths = [int(face.getlength(c)) + 1 for c in chars]
    sheet_w, height = sum(widths), ascent + descent
    images = []
    for colour in FONT_COLOURS:
        image = Image.new('RGBA', (sheet_w, height))
        draw = ImageDraw.Draw(image)
        x = 0
        for c, w in zip(chars, widths):
            draw.text((x, 0), c, font=face, fill=colour + (255,))
            x += w
        images.append(image)
    modules, x = [], 0
    for w in widths:
        modules.append((x, 0, w, height))
        x += w
    metrics = (ascent + descent, 0, 2, 0, size // 3)
    frames = [[(i, 0, 0)] for i in range(64)]
    return sprite(images, modules, frames, list(range(64)), ([ord(c) for c in chars], metrics))


CATEGORY_COLOURS = [(200, 80, 60), (220, 140, 60), (60, 110, 200), (110, 110, 110),
                    (60, 170, 80), (140, 100, 60), (200, 60, 180), (230, 200, 60)]
sprites = {i: font(s) for i, s in enumerate((18, 22, 14))}
for bid, b in BUILDINGS.items():
    size, colour = b[2], CATEGORY_COLOURS[bid // 100]
    height = 48 * size if bid // 100 != 3 else 48
    sprites[bid // 100 * 50 + bid % 100] = plain(96 * size, height, colour, 0, 48 * size - height)
# GUI slot 5 (the rows of the page after the form, layout 10) is sprite 7, the Cottage's, which draws its frame 0:
# frames 2, 9 and 10 are the rows' buttons, below the Cottage on the sheets.
cottage_w, cottage_h, row_words = 96 * BUILDINGS[7][2], 48 * BUILDINGS[7][2], {2: 'Item', 9: 'Items', 10: 'Gold'}
sheets = [Image.new('RGBA', (cottage_w, cottage_h + 44 * len(row_words))) for _ in range(4)]
for y, shades in [(0, box(cottage_w, cottage_h, CATEGORY_COLOURS[0]))] + [
        (cottage_h + 44 * i, box(140, 44, (40, 120, 60), row_words[f])) for i, f in enumerate(sorted(row_words))]:
    for sheet, shade in zip(sheets, shades):
        sheet.paste(shade, (0, y))
sprites[7] = sprite(sheets, [(0, 0, cottage_w, cottage_h)] + [(0, cottage_h + 44 * i, 140, 44) for i in range(len(row_words))],
                    [[(1 + sorted(row_words).index(f) if f in row_words else 0, 0, 0)] for f in range(64)], list(range(64)),
                    rect=(0, 0, cottage_w, cottage_h))
for i in range(15):
    sprites[24 + i] = plain(28, 28, (250, 210, 30), -14, -14, time=0)  # floating items (collection), held
for i in range(200, 211):
    sprites[i] = plain(16, 32, (250, 120, 200), -8, -32)             # people
# GUI slots (ElementPanel rows name them in [5]) are sprites slot + 2 (GameState.createSprite); a frame's
# word is the action of the rows showing it
# the HUD's side panels (slot 2); its frame 31 (the width the shop button moves by, ElementPanel) is empty
sprites[4] = sprite(box(110, 320, (60, 80, 110)), [(0, 0, 110, 320)], [[(0, 0, 0)]] * 31 + [[]] + [[(0, 0, 0)]] * 32,
                    list(range(64)))
# (frame 8: the settings button as the open right panel draws it; 18 the right panel's Store)
sprites[14] = words({**dict(enumerate(['Shop', 'More', 'Storage', 'Rewards', 'Sell', 'Move', 'Settings', 'Tools', 'Settings'])),
                     18: 'Store'}, 100, 50, (40, 120, 60))
# (frames 24 to 27: the quest button, ElementPanel.drawByType cycles them)
sprites[15] = words({1: 'Coins', 2: 'Cash', 5: 'II', 12: 'Cash', 24: 'Quests', 25: 'Quests', 26: 'Quests', 27: 'Quests', 28: 'Offers', 30: 'Shop', 31: 'Water'},
                     110, 40, (40, 90, 150), {5: 44})
# (storage's arrows: 8 and 9 lit, 10 and 11 greyed; 46 and 48: a quest's rewards, ElementPanel.drawElements 18)
sprites[40] = words({4: 'Back', 7: 'X', 8: '<', 9: '>', 10: '<', 11: '>', 46: 'XP', 48: 'Coins'}, 70, 44, (170, 40, 40),
                    {4: 44, 7: 44, 8: 44, 9: 44, 10: 44, 11: 44},
                    {8: (40, 90, 150), 9: (40, 90, 150), 10: (128, 128, 128), 11: (128, 128, 128),
                     46: (60, 110, 200), 48: (200, 160, 30)})
# a labelled button; 43 to 45 the placement's confirm (44 lit) and cancel; 47 and 49 lit: the player's form draws
# its chosen option (46, 48) one frame on
sprites[43] = words({0: '', 43: 'OK', 44: 'OK', 45: 'Cancel', 47: '', 49: ''}, 150, 46, (40, 120, 60),
                    colours={47: (200, 140, 30), 49: (200, 140, 30)})
sprites[52] = words(['Cash', 'Coins'], 90, 40, (40, 90, 150))       # a reward's currency
sprites[53] = words({1: '<', 2: '>', 13: ''}, 44, 44, (40, 90, 150), colours={13: (128, 128, 128)})  # a list's arrows, 13 greyed
sprites[6] = words({0: 'Buy', 3: '', **{5 + t: str(1 + t) for t in range(8)}, 29: '', 40: ''}, 280, 44, (200, 190, 160),
                   {0: 80, **{5 + t: 44 for t in range(8)}, 29: 172, 40: 44}, {40: (128, 128, 128)})  # the building shop, storage
sprites[47] = plain(480, 280, (235, 225, 200))                       # a window
# The quest list (layout 6): a quest's row by the icon of its goal (QuestManager.getIconIndex: 6 collect from a
# house, 14 build a road, 16 a Bakery, 27 collect an item), frame 0 its size, 40 the "New" badge of a quest offered;
# the list's panel, drawn up from its row
sprites[18] = words({0: '', 6: 'Collect', 14: 'Build', 16: 'Bakery', 27: 'Harvest', 40: ''}, 290, 50, (60, 120, 170),
                    {40: 60}, {40: (220, 150, 30)})
sprites[19] = plain(310, 260, (235, 225, 200), 0, -260)
sprites[48] = plain(340, 70, (235, 225, 200))                        # a building's popup
sprites[49] = plain(40, 40, (250, 200, 40))                          # HUD icons
sprites[194] = plain(64, 10, (40, 200, 40), -32, 0)                  # progress bar
sprites[196] = plain(28, 28, (250, 210, 30), -14, -14, time=0)      # floating items (coins ...), held
sprites[197] = plain(32, 32, (255, 255, 255), -16, -40)              # building status icons
sprites[198] = plain(24, 24, (80, 200, 255), -12, -12)
sprites[212] = plain(96, 48, (240, 150, 20))                         # construction
sprites[244] = plain(96, 48, (90, 200, 90))
# the empty lot (frame 0) and the debris of a withered crop (frame 1)
lot_sheets = [Image.new('RGBA', (96, 96)) for _ in range(4)]
for y, rgb in ((0, (150, 110, 70)), (48, (105, 95, 85))):
    for sheet, shade in zip(lot_sheets, box(96, 48, rgb)):
        sheet.paste(shade, (0, y))
sprites[340] = sprite(lot_sheets, [(0, 0, 96, 48), (0, 48, 96, 48)], [[(1 if f == 1 else 0, 0, 0)] for f in range(64)],
                      list(range(64)), rect=(0, 0, 96, 48))
for i, bid in enumerate(flat):
    sprites[53 + 2 + i] = plain(40, 40, CATEGORY_COLOURS[bid // 100])   # an item's icon (storage)
for i in range(400):
    if i not in sprites:
        sprites[i] = plain(48, 48, (120, 90, 160), word=str(i), palettes=2)
for p in range(8):
    save('s%d' % p, pack([sprites[p * 50 + i] for i in range(50)]))

TILE_COLOURS = [(90, 160, 70)] + [(70, 130, 55)] * 4 + [(175, 160, 115)]
tile_image = Image.new('RGBA', (96 * len(TILE_COLOURS), 48))
for i, colour in enumerate(TILE_COLOURS):
    ImageDraw.Draw(tile_image).rectangle([i * 96, 0, i * 96 + 95, 47], fill=colour + (255,), outline=(70, 130, 60, 255))
tiles = sprite([tile_image], [(i * 96, 0, 96, 48) for i in range(6)], [[(i, 0, 0)] for i in range(6)], [0])
save('8', pack([city, struct.pack('>hh', COLUMNS, ROWS), bytes(ground), tiles]))

# ---- GUI layouts: pack "9", 68 sets ----


def row(kind, x, y, **values):
    """A layout row: kind, x, y, 0, and 20 values, [5] to [24]; v7=3 sets [7] and so on. By default a
    sprite row shows instance 0 of its slot ([8] -1) with no item ([16] -1), a text no string ([11] -1)."""
    v = [0] * 20
    for index in (8, 13, 16, 17):
        v[index - 5] = -1
    if kind == 24:
        v[11 - 5] = -1
        v[16 - 5] = 0
    for key, value in values.items():
        v[int(key[1:]) - 5] = value
    return struct.pack('>BhhBB20h', kind, x, y, 0, 20, *v)


def rect(x, y, w, h, rgb, kind=22):
    return row(kind, x, y, v5=w, v6=h, v7=rgb[0], v8=rgb[1], v9=rgb[2])


def text(x, y, w, h, string_id, font_id=0, palette=0, align=1, **extra):
    """A text row: font [7], palette [8], alignment [9]/[10] (1: centred), string [11], [15] 2: wrapped."""
    return row(24, x, y, v5=w, v6=h, v7=font_id, v8=palette, v9=align, v10=1, v11=string_id, v15=2, **extra)


def value(x, y, w, h, which):
    return row(25, x, y, v5=w, v6=h, v7=0, v8=2, v9=0, v10=1, v11=which)


def button(x, y, slot, action, kind=27, **extra):
    """A touchable sprite row: slot [5], frame and action [7], [10] 1; pressed: palette 1 ([12] 1, [13] 1)."""
    values = dict(v5=slot, v7=action, v9=0, v10=1, v12=1, v13=1)
    values.update(extra)
    return row(kind, x, y, **values)


layouts = [b''] * 68
layouts[0] = layouts[50] = layouts[51] = rect(0, 0, 800, 44, (30, 40, 70))
# The HUD's top and bottom (ElementPanel.handleAction 1, buildHud): slot 13's buttons by action,
# 1 coins and 2 cash (both open the shop's money pages), 5 pause, 30 shop, 24 quests, 28 offers,
# 31 watering (alternative layout only); values by kind 25 ([11] 6 coins, 7 cash, 0 level); buildHud places
# rows 18 and 26 at the right edge and moves rows 27 to 29 with the screen's height.
blank = rect(-10, -10, 0, 0, (0, 0, 0), 23)
hud = [blank] * 30
hud[0] = button(8, 2, 13, 1)
hud[1] = value(124, 6, 120, 32, 6)
hud[2] = button(260, 2, 13, 2)
hud[3] = text(530, 6, 70, 32, 16381, 0, 2, 2)
hud[4] = value(606, 6, 60, 32, 0)
hud[5] = value(430, 6, 100, 32, 7)
hud[18] = button(750, 2, 13, 5)
hud[26] = button(750, -55, 13, 31)
hud[27] = button(8, 380, 13, 30)
hud[28] = button(124, 380, 13, 24)
hud[29] = button(240, 380, 13, 28)
layouts[1] = layouts[53] = b''.join(hud)
# The city HUD (ElementPanel.handleAction 2): the banner (28, action 2), named by the first quest listed (else
# "Menu"), slides the left panel (row 11, slot 2) open; on it slot 12's buttons 0-3 (shop, more, storage, help);
# "Tools" (27, slot 12, action 7) slides the right panel (slot 2, action 1) with 4-6 and 18 (sell, move, settings,
# store); "Done" (28, action 3) ends selling or storing. Rows 14 to 17 are drawn and touched elsewhere
# (ElementPanel.renderGroup 2).
layouts[2] = (button(8, 433, 41, 2, kind=28, v22=1, v23=1, v24=20076) +
              button(688, 433, 41, 3, kind=28, v22=1, v23=1, v24=20075) + button(690, 120, 2, 1) +
              b''.join(button(692, 130 + 60 * i, 12, 4 + i) for i in range(3)) + button(692, 310, 12, 18) +
              rect(0, 0, 0, 0, (0, 0, 0), 23) * 4 +
              button(0, 120, 2, 0) + button(8, 130, 12, 0) + button(8, 190, 12, 1) + blank * 4 +
              b''.join(button(8, 250 + 60 * i, 12, a) for i, a in enumerate((2, 3, 7))))


def label(string_id):
    """A button's word ([20] font, [21] palette, [22]/[23] centred, [24] string)."""
    return dict(v20=0, v21=0, v22=1, v23=1, v24=string_id)


def window(title_id, *rows):
    """A screen: the window (slot 45), its title, and the close button most screens' touch handlers
    act on (slot 38, action 7; [16] 3000 and [17] 1 where the handler reads those)."""
    return (button(160, 100, 45, 0, v10=0) + text(170, 108, 460, 36, title_id, 1, 1) +
            button(590, 104, 38, 7, v16=3000, v17=1) + b''.join(rows))


# The placement's confirm (ElementPanel.handleAction 4, action 43) and cancel (45), drawn while a building is placed
# or moved.
layouts[4] = button(325, 300, 41, 43) + button(485, 300, 41, 45)
# The building shop (state 8): its list (ElementPanel.applyActionList, renderGroup 7): rows of slot 4, action 3,
# [16] the row, choose the item Buy takes (ElementPanel.setPending, state 9); texts from 9216 up name the item of
# row [13]; its tabs (actions 5 to 12, [16] the group) change the group; each row's Buy (action 0) takes its item
# at once (the only way for the land, group 5). Group 8 (state 9) names the item, 4 buys it.
layouts[7] = (button(160, 100, 45, 0, v10=0) +
              b''.join(button(180, 120 + 52 * r, 4, 3, v16=r) +
                       row(24, 190, 126 + 52 * r, v5=260, v6=32, v7=0, v8=0, v9=1, v10=1, v11=9216, v13=r, v15=2)
                       for r in range(4)) +
              b''.join(button(180 + 56 * t, 330, 4, 5 + t, v16=t) for t in range(8)) +
              b''.join(button(470, 120 + 52 * r, 4, 0, v16=r) for r in range(4)))
# The land's expansion (GameState.applyAction, menu 9): the player taps the land to add on the map.
layouts[9] = text(200, 50, 400, 36, 20009, 1, 1)
layouts[8] = text(470, 160, 160, 36, 20008, 1, 1) + button(475, 310, 41, 4, kind=28, **label(20014))
# The menu of ElementPanel.selectMenu (state 27, group 41: the money buttons' and the shop button's page;
# its texts are [11] + the menu, 7: ElementPanel.drawItemText), the quest list (state 36, group 6) and the pause
# (state 18, groups 32 to 44): the close button (action 7) or the back key closes each.
layouts[41] = (button(160, 100, 45, 0, v10=0) + text(170, 108, 460, 36, 20020, 1, 1) +
               button(590, 104, 38, 7) + text(170, 200, 460, 60, 20034, 0, 1))
# The quest list (state 36; ElementPanel.renderGroup and handleAction 6 read its rows by index): 18 slides the list
# in and out, 21 the number of quests listed on it; 1 to 5 the list's panel for that many quests (5: more); 7 to 10
# the quests listed (6 the one above), each by its goal's icon: a tap opens the quest offered or shows the one
# going on; 14 to 17 (13 above) "New" on a quest offered.
quest_rows = [blank] * 22
quest_rows[18] = button(10, 100, 41, 0, kind=28, **label(20007))
quest_rows[21] = row(25, 128, 100, v5=28, v6=46, v7=0, v8=2, v9=1, v10=1)
for n in range(1, 6):
    quest_rows[n] = button(10, 416, 17, 0, v12=0, v16=n)
for j in range(6, 11):
    quest_rows[j] = button(20, 95 + 65 * (j - 6), 16, 0)
    quest_rows[j + 7] = button(246, 95 + 65 * (j - 6), 16, 40, kind=28, v10=0, **label(20077))
layouts[6] = b''.join(quest_rows)


def quest_text(x, y, w, h, kind, font_id=0, align=1, sub=0):
    """A text of the quest shown (kind 26, QuestManager.getQuestText): [7] which (0 title, 1 goal, 2 cleared, 4 the
    line of goal [12], 5 its progress), [8] the font, [9] palette, [10]/[11] alignment (1: centred)."""
    return row(26, x, y, v5=w, v6=h, v7=kind, v8=font_id, v9=1, v10=align, v11=1, v12=sub)


# A quest's dialogs (GameState.draw and touchGui, group 12 + QuestManager's dialog state). 16 offers the quest: OK
# (4) starts it (ElementPanel.checkPanelActions). 17 shows the one going on, each goal and its progress; X (slot 38,
# 7) closes it (checkMenuActions). 18 a quest cleared, its reward (kind 25; slot 38's 46 and 48 the icons): OK (4)
# takes it (processTriggers).
layouts[16] = (button(160, 100, 45, 0, v10=0) + quest_text(170, 108, 460, 36, 0, 1) + quest_text(190, 160, 420, 120, 1) +
               button(325, 300, 41, 4, kind=28, **label(20002)))
layouts[17] = (button(160, 100, 45, 0, v10=0) + quest_text(170, 108, 400, 36, 0, 1) + button(590, 104, 38, 7) +
               b''.join(quest_text(190, 170 + 40 * i, 300, 36, 4, align=0, sub=i) +
                        quest_text(500, 170 + 40 * i, 110, 36, 5, align=2, sub=i) for i in range(3)))
layouts[18] = (button(160, 100, 45, 0, v10=0) + text(170, 108, 460, 36, 20018, 1, 1) + quest_text(170, 150, 460, 36, 0) +
               quest_text(170, 185, 460, 36, 2) + button(365, 225, 38, 46, v10=0) +
               row(25, 365, 265, v5=70, v6=30, v7=0, v8=1, v9=1, v10=1) + button(325, 310, 41, 4, kind=28, **label(20002)))
# The pause: [16] 0 resumes, 11 opens the shop, 10, 12, 13 and 8 open the links (ElementPanel.runTrigger; paintDialogPanel
# draws 8 only while GameState.restoreAvailable, drawSlotLabel 10's word 29 px up on billing platforms 2 and 16);
# group 42's scroller reads its eleventh row;
# paintDialogPanel draws the texts of kinds ([13]) 0 to 6.
layouts[32] = (button(160, 100, 45, 0, v10=0) + text(170, 108, 460, 36, 20032, 1, 1, v13=0) +
               button(325, 300, 41, 0, kind=28, v16=0, **label(20033)) +
               button(325, 200, 41, 0, kind=28, v16=11, **label(20027)) +
               b''.join(button(x, y, 41, 0, kind=28, v16=code, **label(string_id))
                        for x, y, code, string_id in ((167, 200, 10, 20404), (483, 200, 12, 20405), (167, 300, 13, 20406),
                                                      (483, 300, 8, 20403))))
layouts[42] = blank * 11
# The coin-pack shop (state 22; ElementPanel.paintMenuItems, applyItemAction): [16] 0 to 2 the packs, their
# price in the text's {0}; 4 goes back to the pause. Group 34's handler takes the buy dialog's OK.
layouts[33] = (button(160, 100, 45, 0, v10=0) + text(170, 108, 460, 36, 20027, 1, 1) +
               b''.join(button(325, 160 + 60 * i, 41, 0, kind=28, v16=i, **label(20022 + i)) for i in range(3)) +
               button(325, 330, 41, 0, kind=28, v16=4, **label(20037)))
layouts[34] = blank
# Storage (state 15, ElementPanel.drawItemList, checkSlotActions): texts from 9216 up name the stored items ([13] the
# row), so its title is below. Ten rows ([16]) in two columns, each the item's icon (slot 4, action 40; an empty row
# shows the frame), its tile (29: a tap places the item) and its name; the arrows (slot 38, 10 and 11).
layouts[15] = window(8230, *[button(176 + 228 * (r // 5), 148 + 46 * (r % 5), 4, 40, v10=0, v16=r) +
                             button(224 + 228 * (r // 5), 148 + 46 * (r % 5), 4, 29, v16=r) +
                             text(232 + 228 * (r // 5), 154 + 46 * (r % 5), 156, 32, 9216, 0, 1, 0, v13=r)
                             for r in range(10)],
                     button(112, 218, 38, 10), button(644, 218, 38, 11))
layouts[27] = window(20027)
# Confirm and message dialogs (ElementPanel.resolveModeChoice, paintOverlay2): the text comes from the
# caller; 2 confirms and 3 cancels a question, 4 closes a message.
layouts[36] = (button(160, 100, 45, 0, v10=0) + row(24, 180, 120, v5=440, v6=160, v7=0, v8=1, v9=1, v10=1, v15=2) +
               button(190, 300, 41, 2, kind=28, **label(20002)) + button(460, 300, 41, 3, kind=28, **label(20003)) +
               button(325, 300, 41, 4, kind=28, **label(20002)))
# A building's menu (ElementPanel.handleAction 5): 5 upgrades, 6 sells.
layouts[5] = (button(230, 350, 46, 0, v10=0) + button(240, 362, 41, 5, kind=28, **label(20005)) +
              button(410, 362, 41, 6, kind=28, **label(20006)))
# Rewards (state 30, GameState.onRewardsReceived; ElementPanel.renderCommands, triggerBackward: rows by index):
# 3 closes; two rewards from the first shown, each its marker, amount, cash or coin word (slot 50, frame 0 or 1),
# title and Claim (8, 13); 14 and 15 step back and on (slot 51, frame 13 greyed).
reward_rows = b''.join(button(180, y, 47, 0, v10=0) + text(230, y + 4, 80, 36, -1, 0, 1) + button(320, y, 50, 0, v10=0) +
                       text(180, y + 44, 280, 24, -1, 2, 1, 0) + button(480, y, 41, 0, kind=28, **label(20031))
                       for y in (150, 250))
layouts[30] = (button(160, 100, 45, 0, v10=0) + text(170, 108, 460, 36, 20030, 1, 1) + blank + button(590, 104, 38, 7) +
               reward_rows + button(200, 332, 51, 1) + button(556, 332, 51, 2))
# Settings (ElementPanel.handleAudioOptionsTouch): 0 turns the sound on and off (while off, its button reads text 13431,
# ElementPanel.paintLayers), 5 goes back.
layouts[62] = (button(160, 100, 45, 0, v10=0) + text(170, 108, 460, 36, 20062, 1, 1) +
               button(325, 200, 41, 0, kind=28, v16=0, **label(20063)) + button(590, 104, 38, 7, v16=5))
# Leaving the game (state 40, popupState 4; ElementPanel.drawItems, handleInput; rows of condition [17] 0): 22 asks
# (the dialog's OK exits), 9 minimises, 1 goes back to the city.
layouts[40] = (button(160, 100, 45, 0, v10=0, v17=0) + text(170, 150, 460, 60, 20040, 1, 1) +
               b''.join(button(167 + 158 * i, 300, 41, 0, kind=28, v16=code, v17=0, **label(string_id))
                        for i, (code, string_id) in enumerate(((22, 20400), (9, 20401), (1, 20003)))))
# The rating prompt (state 60, GameState.updateRatePrompt; ElementPanel.handleInputEvent): 0 rates, 1 later, 2 never.
layouts[60] = (button(160, 100, 45, 0, v10=0) + text(170, 150, 460, 60, 20060, 1, 1) +
               b''.join(button(167 + 158 * i, 300, 41, 0, kind=28, v16=i, **label(20407 + i)) for i in range(3)))
# The player's form (state 67 on a new install; ElementPanel.paintCounter, checkButtonPress): the number's box ([13] 4,
# the soft keyboard), the two options (5, 6: the chosen one drawn a frame on), Send (23) and the links (8, 9, 10).
layouts[67] = (button(160, 100, 45, 0, v10=0) + text(170, 108, 460, 36, 20067, 1, 1) +
               text(170, 148, 460, 32, 20410, 0, 1) + rect(340, 186, 120, 44, (40, 40, 40), 23) +
               text(340, 186, 120, 44, -1, 1, 1, v12=1, v13=4) +
               button(245, 240, 41, 46, kind=28, v16=5, **label(20411)) +
               button(405, 240, 41, 48, kind=28, v16=6, **label(20412)) +
               button(325, 296, 41, 0, kind=28, v16=23, **label(20413)) +
               b''.join(text(180 + 150 * i, 350, 140, 24, string_id, 2, 1, v12=1, v13=code)
                        for i, (code, string_id) in enumerate(((8, 20403), (9, 20414), (10, 20404)))))
# After the form (menu 10; ElementPanel.renderGroup 10, activateRows): its close (slot 38, frame 7) returns to the city;
# slot 5's rows open item [16]'s page (2: state 26, while GameState.totalItems lists it), the item list (9: state 14;
# while it is empty text 10246) and the gold screen (10: state 12, while GameState.gold > 0). Each screen is a window
# with its title in the menu's place, left with Back (GameState.handleBackAction).
layouts[10] = (button(160, 100, 45, 0, v10=0) + text(170, 108, 460, 36, 20067, 1, 1) + text(170, 180, 460, 80, 20415, 0, 1) +
               button(590, 104, 38, 7) + button(180, 290, 5, 2, v16=0) + button(330, 290, 5, 9) + button(480, 290, 5, 10))
layouts[26] = button(160, 100, 45, 0, v10=0) + text(170, 108, 460, 36, 20420, 1, 1)
layouts[12] = button(160, 100, 45, 0, v10=0) + text(170, 108, 460, 36, 20421, 1, 1)
save('9', pack(layouts))
save('12', pack(layouts))

# ---- texts: "text0", packs 0 to 4 of 4096 texts ----
TEXTS = {
    20002: 'OK', 20003: 'Cancel', 20008: 'Build', 20014: 'Buy', 8230: 'Storage', 20027: 'Shop', 20018: 'Quest complete',
    20007: 'Quests', 20041: 'Get more coins and cash here.', 20032: 'Paused', 20033: 'Resume',
    20062: 'Settings', 20063: 'Sound', 20022: 'Cash S {0}', 20023: 'Cash M {0}', 20024: 'Cash L {0}',
    20037: 'Back', 13337: 'Buy this pack?', 13328: 'You own this pack. Buy it again?', 13321: 'Not on offer', 20005: 'Upgrade', 20006: 'Sell', 20030: 'Rewards', 20031: 'Claim',
    16380: 'Coins', 16381: 'Level', 16382: 'People', 16385: 'Cash', 16386: 'Coins', 13391: 'Buy now for {0} cash?',
    13392: 'You can build at most {0} buildings.', 13342: 'Sell {0} for {1} coins?',
    13363: 'Ready', 13364: 'Building', 13365: 'Closed', 13366: 'Upgrading', 13367: 'Collect',
    13388: 'Leave the game now?', 13431: 'Sound off', 13443: 'Connecting...', 13458: '{0} left',
    13487: 'Player', 13491: 'bonus', 16428: 'Stage {0}', 16431: '{0} of {1}', 16436: 'Saved.',
    16437: 'Could not connect.', 16439: 'Rewards', 16440: '{0} waiting', 10244: 'Time left: {0}',
    17449: 'Get more cash in the store.', 17451: 'Sale! Get more cash in the store.',
    17460: 'Get more cash on Google Play.', 17463: 'Sale! Get more cash on Google Play.', 9216: 'Building',
    8201: 'sec', 8202: 'min', 8203: 'h', 8204: 'days', 8214: 'Bonus +{0}%', 8217: 'Needs level {0}',
    8218: 'Earns {0}', 10257: '{0}% off', 12310: '{0} waiting', 12311: 'None waiting', 13320: 'Level',
    13340: 'Tap a building to move it.', 13341: 'Tap a building to sell it.', 13414: 'Off',
    13346: 'Tap a building to put it in storage.', 13347: 'Put this building in storage?',
    13348: 'This building cannot be stored.', 13349: 'The storage is full.',
    20009: 'Tap the land to add', 20010: 'Add this land for {0} coins?', 20011: 'Add this land for {0} cash?',
    14338: 'Please wait...', 14370: 'New item!',
    20040: 'Leave the game?', 20400: 'Exit', 20401: 'Minimise', 20403: 'Support', 20404: 'Extras', 20405: 'More games',
    20406: 'Rate us', 20060: 'Enjoying your city? Rate the game!', 20407: 'Rate', 20408: 'Later', 20409: 'Never',
    20067: 'Welcome, mayor!', 20410: 'How old are you? Tap the box to type.', 20411: 'Female', 20412: 'Male',
    20413: 'Send', 20414: 'Info', 20415: 'Thank you! Your city is waiting.',
    20420: 'Item', 20421: 'Gold', 10246: 'Your item list is empty.',
    20075: 'Done', 20076: 'Menu', 20077: 'New',
}
for i, bid in enumerate(flat):
    TEXTS[9216 + i] = BUILDINGS[bid][0]
for q, (title, goal, lines) in enumerate([('First Harvest', 'Collect from a Cottage.', 'Collect from a Cottage'),
                                          ('Streets', 'Build 3 roads and a Bakery.', 'Build roads#Build a Bakery'),
                                          ('Fresh Bread', 'Upgrade a Bakery to level 5.', 'Upgrade a Bakery'),
                                          ('Harvest', 'Plant Wheat on an empty lot and collect 3 sheaves.',
                                           'Collect sheaves')]):
    TEXTS[q] = title
    TEXTS[1024 + q] = goal
    TEXTS[2048 + q] = 'Well done!'
    TEXTS[3072 + q] = lines   # a line a goal, split at '#'
text_packs = []
for p in range(5):
    data = struct.pack('>h', 4096)
    for i in range(4096):
        s = TEXTS.get(p * 4096 + i, '').encode('utf-8')
        data += struct.pack('>H', len(s)) + s
    text_packs.append(data)
save('text0', pack(text_packs))


# ---- sounds: "snd", 40 short silent WAVs (data type 1: audio/x-wav) ----
def wav(samples=800, rate=8000):
    return (b'RIFF' + struct.pack('<I', 36 + samples) + b'WAVEfmt ' +
            struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8) + b'data' + struct.pack('<I', samples) + b'\x80' * samples)


save('snd', pack([wav()] * 40, 1))
