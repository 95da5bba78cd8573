#!/usr/bin/env python3
"""Writes the game's binary placeholder resources into src/main/resources.

Run from the project's root: python3 tools/resgen.py
Images are blank PNGs of the sizes the code reads; sprites are in SpriteData's layout; the
music is a short MIDI tune. The texts (res_data/29000) are plain text and edited by hand.
"""
import os, struct, zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def put(path, data):
    path = os.path.join(RES, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def png(w, h, rgba=(0, 0, 0, 0)):
    """A blank w x h PNG in one colour (transparent by default)."""
    def chunk(kind, data):
        c = kind + data
        return struct.pack(">I", len(data)) + c + struct.pack(">I", zlib.crc32(c) & 0xFFFFFFFF)
    row = b"\0" + bytes(rgba) * w
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h)) + chunk(b"IEND", b""))


def sprite(images, parts, groups, anims):
    """SpriteData layout. images: [id]; parts: [(x, y, w, h, image)]; groups: [[(dx, dy, part)]];
    anims: [(type, [(x, y, group, duration)])]. 16-bit values are big-endian."""
    b = b"\0\0" + struct.pack(">b", len(images)) + b"".join(struct.pack(">H", i) for i in images)
    b += struct.pack(">h", len(parts)) + b"".join(struct.pack(">hhhhB", *p) for p in parts)
    glen = sum(8 + 3 * len(g) for g in groups)
    b += struct.pack(">hh", len(groups), glen)
    for g in groups:
        b += struct.pack(">hhhhB", 0, 0, 0, 0, len(g)) + b"".join(struct.pack(">hhh", *t) for t in g) + b"\0\0\0"
    alen = sum(2 + 6 * len(frames) for _, frames in anims)
    b += struct.pack(">Bh", len(anims), alen)
    for kind, frames in anims:
        b += struct.pack(">Bb", kind, len(frames))
        for x, y, group, duration in frames:
            b += struct.pack(">bbhbBb", x, y, group, 0, duration, 0)
    return b


def script(methods, exit=None, abort=None):
    """MethodReader's layout. methods: a list of methods, each a list of instructions:
    ("c", op, a, b, c, d, e) a command with its five operands, ("r", op, *operands) a command with
    the operands its handler reads, ("x", op, *operands) an extended command. exit and abort name
    the methods the header's exit and abort labels point at. The code starts with one padding
    byte, since an offset of 0 ends the script."""
    code = b"\0"
    offsets = []
    for method in methods:
        offsets.append(len(code))
        for ins in method:
            if ins[0] in "cr":
                assert ins[0] == "r" or len(ins) == 7, ins
                code += struct.pack(">H", ins[1]) + b"".join(struct.pack(">h", v) for v in ins[2:])
            else:
                code += struct.pack(">H", 0x8000 | ins[1]) + b"".join(struct.pack(">h", v) for v in ins[2:])
    words = [0] * 13
    words[11] = offsets[exit] if exit is not None else 0
    words[12] = offsets[abort] if abort is not None else 0
    head = struct.pack(">bh", 0, len(code)) + struct.pack(">13h", *words)
    head += struct.pack(">B", len(offsets)) + b"".join(struct.pack(">h", o) for o in offsets) + b"\0"
    return head + code


def table(rows):
    """PackedTable's fixed-width layout with one unsigned byte a field."""
    return struct.pack(">bH", 0, len(rows[0])) + b"\1" * len(rows[0]) + b"".join(bytes(r) for r in rows)


def table16(rows):
    """PackedTable's fixed-width layout with one signed 16-bit value a field."""
    return struct.pack(">bH", 0, len(rows[0])) + b"\x12" * len(rows[0]) + b"".join(struct.pack(">%dh" % len(r), *r) for r in rows)


def vtable(kind, rows):
    """PackedTable's offset layout: rows of different lengths, one field of kind (1 u8, 0x11 s8)
    a column; the header declares as many columns as the longest row."""
    n = max(1, max(len(r) for r in rows))
    head = struct.pack(">bH", 1, n) + bytes([kind]) * n
    pos = len(head) + 2 * (len(rows) + 1)
    offsets, body = [], b""
    for r in rows:
        offsets.append(pos + len(body))
        body += struct.pack(">%db" % len(r), *r) if kind == 0x11 else bytes(r)
    offsets.append(pos + len(body))
    return head + b"".join(struct.pack(">H", o) for o in offsets) + body


def tilemap(cols, rows, image, blocked):
    """TileMapManager.loadMap's layout: one layer, tile 0 of image for open cells and tile 1 for
    the cells in blocked, which are also flagged blocked."""
    cells = bytes(1 if (x, y) in blocked else 0 for y in range(rows) for x in range(cols))
    b = b"\0" * 20 + struct.pack(">bbbbbb", cols, rows, 0, 1, 1, 0) + struct.pack(">hh", image, 0)
    b += struct.pack(">BB", 2, 2) + bytes([0, 0]) + bytes([0, 1])
    return b + cells + cells + b"\0" * (cols * rows)


# Script opcodes: BaseScene's extended ones, and GameScene's commands.
END, JUMP, SET, IF, SCENE, WAIT, TITLE = 200, 201, 202, 203, 204, 206, 207
CHOICE = 102
STAGE, MAP_EVENT, JOIN, SPAWN, LOAD_MAP, SAY, SHOP, ENDING = 208, 209, 210, 211, 212, 213, 214, 215
EFFECT, EFFECT_EVENT = 217, 218
# The battle's extended ones, and its command 34 (the win and lose texts).
DEPLOY, TRIGGER, GROUP, MEMBER, CHEST, CONDITIONS, TILE_EFFECT = 39, 104, 114, 115, 123, 34, 57
ACTOR, ACTORS, TEXT, FADE, MOVE, SHOW_CHOICES, MAP, SCROLL = 1, 5, 7, 6, 31, 9, 21, 22


def sheet():
    """Two flat 16 x 16 tiles side by side: open ground and rock."""
    def chunk(kind, data):
        c = kind + data
        return struct.pack(">I", len(data)) + c + struct.pack(">I", zlib.crc32(c) & 0xFFFFFFFF)
    row = b"\0" + bytes((40, 120, 40, 255)) * 16 + bytes((110, 110, 110, 255)) * 16
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 32, 16, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * 16)) + chunk(b"IEND", b""))


def midi():
    """One track of a few quarter notes, format 0."""
    ev = b"\x00\xff\x51\x03\x07\xa1\x20"
    for note in (60, 64, 67, 72, 67, 64):
        ev += b"\x00\x90" + bytes([note, 80]) + b"\x60\x80" + bytes([note, 0])
    ev += b"\x00\xff\x2f\x00"
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(ev)) + ev


for name in ("logo_000", "logo_001", "logo_002"):
    put("img/logo/%s.png" % name, png(120, 60))
put("img/logo/00.png", png(40, 20))
put("img/logo/01.png", png(40, 20))
put("img/4051.png", png(240, 320, (0, 0, 0, 255)))
put("img/4100.png", png(64, 64))
put("img/4107.png", png(88, 10))
put("img/softkey.png", png(161, 11))
put("img/4052.png", png(200, 120))
put("img/4053.png", png(12, 12))
# 5901: the title window, part groups 0..6 each the window centred on the point drawn at.
put("res_data/5901", sprite([4052], [(0, 0, 200, 120, 0)], [[(-100, -60, 0)]] * 7, []))
# 5900: the menu marker, animations 0..2 one looping frame each; 5903 the map cursor.
put("res_data/5900", sprite([4053], [(0, 0, 12, 12, 0)], [[(0, 0, 0)]] * 5, [(0, [(0, 0, 0, 4)])] * 3))
put("res_data/5903", sprite([4053], [(0, 0, 12, 12, 0)], [[(0, 0, 0)]] * 13, [(0, [(0, 0, 0, 4)])] * 3))
put("snd/8013.mid", midi())

# 5999: the story scene's timer core; 5910: the sprite under a text actor.
put("img/5998.png", png(16, 16))
put("res_data/5999", sprite([5998], [(0, 0, 16, 16, 0)], [[(0, 0, 0)]], [(0, [(0, 0, 0, 4)])]))
put("res_data/5910", sprite([5998], [(0, 0, 16, 16, 0)], [[(0, 0, 0)]], [(0, [(0, 0, 0, 4)])]))
# 9400: a new game opens the story scene with the opening scroll; 9403 is that story. The
# script waits out each fade (the fade task runs on its own) before the next fade or text.
put("res_data/9400", script([[("x", SCENE, 4, 1), ("x", END)]]))
put("img/5921.png", png(24, 32))
put("res_data/5920", sprite([5921], [(0, 0, 24, 32, 0)], [[(-12, -32, 0)]], [(0, [(0, 0, 0, 4)])]))
# Map 7000: 40 x 30 cells of a two-tile sheet, rocks along the edges and a wall in the middle.
put("img/6000.png", sheet())
put("res_data/7000", tilemap(40, 30, 6000, {(x, y) for x in range(40) for y in range(30)
                                            if x in (0, 39) or y in (0, 29) or (x == 20 and 5 < y < 15)}))
# 29116: the objective rows of each stage (text 82 + value).
put("res_data/29116", table([[1, 2]]))
put("res_data/9403", script([
    [("x", JOIN, 0),
     ("x", JOIN, 1),
     ("c", ACTORS, 1, 0, 0, 0, 0),
     ("c", MAP, 7000, 0, 0, 0, 0),
     ("c", ACTOR, 5920, 0, 40, 200, 0),
     ("c", SCROLL, 4, 0, 160, 0, 0),
     ("x", MAP_EVENT, 0, 6, 20),
     ("c", TEXT, 0, 8, 0, 0, 400),
     ("c", MOVE, 0, 160, 200, 4, 0),
     ("x", WAIT, 10),
     ("c", FADE, 0, 10, 0, 0, 0),
     ("x", WAIT, 10),
     ("c", FADE, 1, 10, 0, 0, 0),
     ("x", WAIT, 10),
     ("c", TEXT, 0, 8, 0, 0, 401),
     ("x", CHOICE, 10, 1, 402),
     ("x", CHOICE, 10, 2, 403),
     ("c", SHOW_CHOICES, 0, 0, 0, 0, 0),
     ("x", IF, 10, 1, 1),
     ("x", JUMP, 2)],
    [("c", TEXT, 0, 8, 0, 0, 404), ("x", JUMP, 3)],
    [("c", TEXT, 0, 8, 0, 0, 405), ("x", JUMP, 3)],
    [("x", STAGE, 0), ("x", SCENE, 2, 9401)],
]))
# 9401: the story after the first battle, its last script: the item shop, then the ending.
put("res_data/9401", script([[("c", TEXT, 0, 8, 0, 0, 415), ("x", SHOP, 0), ("x", ENDING)]]))
# 29117: per item shop, its title text and the items it sells; 29118: the exchanges (shop, flag,
# cost item and count, reward item and count, icon, percent, three texts).
put("res_data/29117", table16([(309, 1, 2)]))
put("res_data/29118", table16([(0, 1, 1, 2, 2, 1, 0, 100, 306, 307, 308)]))
# The item shop's pictures: its title, the frames of its list, its sprites.
put("img/11001.png", png(120, 24))  # 11007 is read as 11001 (UiRenderer.remapId)
put("img/4009.png", png(16, 16))
put("res_data/5904", sprite([4053], [(0, 0, 12, 12, 0)], [[(0, 0, 0)]] * 2, [(0, [(0, 0, 0, 4)])]))
put("res_data/11302", sprite([4053], [(0, 0, 12, 12, 0)], [[(0, 0, 0)]], [(0, [(0, 0, 0, 4)])]))
# 9300: the first stage on map 7000: three deployment cells, a soldier, a squad of two, a chest,
# a trigger that talks, raises the unit on its cell to level 6, then shows a glow over the chest
# while the battle waits, when a unit of the party ends its action on (6, 11), won when every enemy is down
# and lost when the party is. The abort label (method 2) is the lost path.
put("res_data/9300", script([
    [("x", LOAD_MAP, 7000, 0, 0),
     ("x", DEPLOY, 3, 10), ("x", DEPLOY, 3, 12), ("x", DEPLOY, 4, 11),
     ("x", SPAWN, 8, 1, 2, 9, 11),
     ("x", GROUP, 1, 14, 12), ("x", MEMBER, 1, 9, 1), ("x", MEMBER, 1, 8, 1),
     ("x", CHEST, 65, 1, 2, 5, 12),
     ("x", TRIGGER, 5, 1, 6, 11, -1, 0, 0, 9300, 0, 1),
     ("x", TRIGGER, 3, 2, -1, -1, -1, 0, 2, 0, 0, 0),
     ("x", TRIGGER, 2, 3, -1, -1, -1, 0, 1, 0, 0, 0),
     ("r", CONDITIONS, 410, 411),
     ("x", END),
     ("x", SAY, 412),
     ("x", END)],
    [("x", SAY, 413), ("x", TILE_EFFECT, 6, 11, 6, 11, 2, 6), ("x", EFFECT, 5930, 0, 65, 60, 0), ("x", EFFECT_EVENT, 5, 5, 0, 0), ("x", WAIT, 60), ("x", END)],
    [("x", SAY, 414), ("x", TITLE)],
], abort=2))
# 5930: the glow the trigger's script shows over the chest for 60 passes.
put("img/5931.png", png(16, 16, (255, 250, 160, 255)))
put("res_data/5930", sprite([5931], [(0, 0, 16, 16, 0)], [[(-8, -14, 0)]], [(0, [(0, 0, 0, 4)])]))
# Unit types 0 and 1 (the party), 2 (type 0's next class), 8 and 9 (enemies): blank figures.
put("img/6090.png", png(14, 14, (60, 90, 220, 255)))
put("img/6091.png", png(14, 14, (220, 60, 60, 255)))
put("img/6092.png", png(14, 14, (200, 160, 60, 255)))
for t, image in ((0, 6090), (1, 6090), (2, 6090), (8, 6091), (9, 6091)):
    put("res_data/%d" % (6100 + t), sprite([image], [(0, 0, 14, 14, 0)], [[(-7, -12, 0)]], [(0, [(0, 0, 0, 4)])] * 10))
# 6165: the chest, closed (animation 0) and open (1).
put("res_data/6165", sprite([6092], [(0, 0, 14, 14, 0), (0, 0, 14, 7, 0)], [[(-7, -12, 0)], [(-7, -5, 1)]],
                            [(0, [(0, 0, 0, 4)]), (0, [(0, 0, 1, 4)])]))
# 5912: the won (1) and lost (0) banners; 1003 the status and effect icons; 1042 the list marks.
put("img/5913.png", png(120, 24, (240, 220, 120, 255)))
put("res_data/5912", sprite([5913], [(0, 0, 120, 24, 0)], [[(-60, -12, 0)]], [(0, [(0, 0, 0, 30)])] * 2))
put("img/1003.png", png(13, 13 * 23))
put("img/1042.png", png(109, 13))
# 29111: per unit type: hit points, magic points, strength, intellect, dexterity, willpower,
# vitality, speed, guard, recovery, move range.
UNITS = {0: (60, 20, 14, 6, 10, 8, 10, 9, 6, 2, 4), 1: (40, 50, 6, 16, 8, 12, 8, 8, 3, 3, 4),
         2: (80, 30, 18, 8, 12, 10, 12, 10, 8, 3, 5), 8: (45, 0, 12, 4, 8, 4, 8, 7, 4, 1, 3),
         9: (35, 0, 10, 4, 12, 4, 6, 10, 3, 1, 4)}
put("res_data/29111", table16([UNITS.get(t, (0,) * 11) for t in range(10)]))
# 29115: the tier bonuses, 12 slots a tier: (operand, factor); operand 3 is the level, 12 the
# number 1 (so factor 0 adds nothing). Hit points grow 4 a level in tier 1 and 6 in tier 2,
# strength 1 a level.
def bonus(tier, slot):
    return {(1, 0): (3, 4), (2, 0): (3, 6), (1, 2): (3, 1), (2, 2): (3, 1)}.get((tier, slot), (12, 0))
put("res_data/29115", struct.pack(">bH", 0, 2) + b"\x28\x12" + b"".join(struct.pack(">Bh", *bonus(t, i)) for t in (1, 2, 3) for i in range(12)))
# 29094: per class: its tier, a spare column, then the classes it may change to (0 to 2).
put("res_data/29094", vtable(1, [[1, 0, 2], [1, 0], [2, 0]] + [[1, 0]] * 7))
# 29095: per class, the (skill, level) pairs a change to it needs: class 2 skill 0 at level 3.
put("res_data/29095", vtable(1, [[], [], [0, 3]] + [[]] * 7))
# 29096: per class, the skills it may learn as (skill, highest level) pairs ended by -1.
put("res_data/29096", vtable(0x11, [[0, 3, -1], [2, 3, 113, 3, -1], [0, 5, -1]] + [[-1]] * 7))
# 29093: per unit type: the skills it starts with, (id, level) pairs ended by 255.
BOOKS = {0: (1, 1, 0, 1, 255), 1: (1, 1, 2, 1, 113, 1, 121, 1, 132, 1, 116, 1, 255), 2: (1, 1, 0, 2, 255), 8: (1, 1, 255), 9: (5, 1, 255)}
put("res_data/29093", table([(BOOKS.get(t, (255,)) + (0,) * 13)[:13] for t in range(10)]))
# 29112: per skill: kind, two stat changes (type, value a level), range, power, magic points,
# effect, turns, required level. 0 a passive strength skill, 1 the attack, 2 fire (from level 6),
# 4 slow (effect 11, which keeps a unit from acting, for three turns), 5 the squad's attack, which
# puts effect 11 on for two; the skills BattleLogic and GameStateBattle know by id: 113 heal,
# 116 the cure of effect 11, 121 the magic point restore, 132 the revive.
SKILLS = {0: (0, 5, 2, 0, 0, 0, 0, 0, -1, 0, 1), 1: (15, 0, 0, 0, 0, 1, 100, 0, -1, 0, 1),
          2: (1, 0, 0, 0, 0, 2, 120, 10, -1, 0, 6), 4: (3, 0, 0, 0, 0, 2, -3, 5, 11, 3, 1),
          5: (15, 0, 0, 0, 0, 1, 100, 0, 11, 2, 1), 113: (2, 0, 0, 0, 0, 1, 30, 8, -1, 0, 1),
          116: (2, 0, 0, 0, 0, 1, 0, 5, -1, 0, 1), 121: (2, 0, 0, 0, 0, 1, 20, 0, -1, 0, 1),
          132: (2, 0, 0, 0, 0, 1, 20, 10, -1, 0, 1)}
put("res_data/29112", table16([SKILLS.get(i, (0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 99)) for i in range(133)]))
# 29113: per item: category, code, price, then stat changes (type, value) ended by -1. 0 none,
# 1 a herb, which lends the heal (type 14: the skill it lends), 2 a book that lends the slow.
put("res_data/29113", table16([(0, 0, 0, -1, 0, -1), (3, 0, 20, 14, 113, -1), (3, 0, 100, 14, 4, -1)]))
# 29114: the game's numbers: 0-7 the percentages of the stats that make attack (min, max), shot
# (min, max), magic attack, magic defence, focus and regeneration; 14 the price rate.
put("res_data/29114", table16([(v,) for v in (80, 120, 80, 120, 100, 50, 50, 20, 0, 0, 0, 0, 0, 0, 100)]))
