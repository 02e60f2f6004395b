#!/usr/bin/env python3
"""Writes the level paks (src/main/resources/lvl*.pak) from the level table below, and the
placeholder pictures only the gameplay classes name (HUD bars, shots, hazards, enemies).

Pak layout, as GameLevel.loadLevel and TextRenderer.setupLevel read it; every chunk is a 4-byte
little-endian length and its bytes:
  lvl0..8:  far, near, mid, ground layer PNGs, map PNG, level data k, level data k + 9,
            1 signed byte image count, the images as chunks
  lvl18:    4 layers, map, level data 18, count, images
  lvl255:   4 layers, map, level data 255, 4 spare bytes (no length), count, images
Level data is big-endian shorts:
  0..2 fill colour, 3 a (far layer below the top bar), 4 b (mid layer over the far layer's foot),
  5 road line above the bottom bar, 6 length in scroll units (2 a frame), 7 0, 8 walker y or
  -10000, 9 0, 10 N, 11..10+N enemy types, then W and W triples (scroll, enemy type, group size).
Pak images (Carrier.images): 0 carrier hull, 1 walker leg, 2 walker body, 3 walker shell (2
frames), 4 blast (3 frames), 5 boss body, 6 boss core.
Standard library only: python3 tools/makepaks.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
NO_WALKER = -10000

# level: sky (far layer), hills (mid), fill between mid and near, near layer, ground layer,
#        length, walker y, enemy types, scroll units between groups, group size
LEVELS = {
    0:   ((110, 160, 220), (80, 130, 80), (70, 110, 60), (90, 120, 60), (120, 100, 70), 3000, NO_WALKER, (1, 2), 320, 2),
    1:   ((120, 170, 230), (90, 120, 70), (80, 100, 60), (100, 110, 60), (130, 110, 80), 3000, NO_WALKER, (1, 2, 3), 300, 2),
    2:   ((200, 170, 120), (170, 140, 90), (160, 130, 80), (180, 150, 90), (150, 120, 80), 3200, NO_WALKER, (1, 3, 4), 300, 2),
    3:   ((90, 120, 170), (60, 90, 110), (50, 80, 100), (70, 100, 110), (100, 100, 100), 3200, NO_WALKER, (2, 4, 5), 280, 2),
    4:   ((230, 200, 150), (200, 160, 100), (190, 150, 90), (210, 170, 110), (170, 140, 90), 3400, NO_WALKER, (3, 5, 6), 280, 3),
    5:   ((140, 190, 210), (220, 220, 230), (200, 200, 210), (180, 190, 200), (150, 150, 160), 3400, NO_WALKER, (1, 5, 6, 7), 260, 3),
    6:   ((60, 80, 120), (40, 70, 50), (30, 60, 40), (50, 80, 50), (80, 70, 50), 3600, NO_WALKER, (2, 6, 7, 8), 260, 3),
    7:   ((180, 100, 80), (120, 60, 50), (110, 50, 40), (130, 70, 60), (100, 60, 50), 3600, NO_WALKER, (4, 7, 8, 9), 240, 3),
    8:   ((70, 70, 90), (50, 50, 60), (40, 40, 50), (60, 60, 70), (80, 80, 80), 3800, 40, (5, 8, 9, 10), 240, 3),
    9:   ((120, 180, 230), (90, 140, 90), (80, 120, 70), (100, 130, 70), (130, 110, 80), 3600, NO_WALKER, (1, 3, 5, 8), 240, 3),
    10:  ((130, 180, 230), (100, 130, 80), (90, 110, 70), (110, 120, 70), (140, 120, 90), 3600, NO_WALKER, (2, 6, 9, 10), 230, 3),
    11:  ((210, 180, 130), (180, 150, 100), (170, 140, 90), (190, 160, 100), (160, 130, 90), 3800, NO_WALKER, (3, 7, 10, 11), 230, 3),
    12:  ((100, 130, 180), (70, 100, 120), (60, 90, 110), (80, 110, 120), (110, 110, 110), 3800, NO_WALKER, (4, 8, 11, 12), 220, 4),
    13:  ((240, 210, 160), (210, 170, 110), (200, 160, 100), (220, 180, 120), (180, 150, 100), 4000, NO_WALKER, (5, 9, 11, 12), 220, 4),
    14:  ((150, 200, 220), (230, 230, 240), (210, 210, 220), (190, 200, 210), (160, 160, 170), 4000, NO_WALKER, (6, 10, 12, 13), 210, 4),
    15:  ((70, 90, 130), (50, 80, 60), (40, 70, 50), (60, 90, 60), (90, 80, 60), 4200, NO_WALKER, (7, 11, 12, 13), 210, 4),
    16:  ((190, 110, 90), (130, 70, 60), (120, 60, 50), (140, 80, 70), (110, 70, 60), 4200, NO_WALKER, (8, 9, 12, 13), 200, 4),
    17:  ((80, 80, 100), (60, 60, 70), (50, 50, 60), (70, 70, 80), (90, 90, 90), 4400, 40, (9, 10, 11, 13), 200, 4),
    18:  ((40, 30, 60), (70, 50, 90), (60, 40, 80), (80, 60, 100), (70, 60, 70), 4600, NO_WALKER, (10, 11, 12, 13), 190, 5),
    255: ((100, 60, 60), (80, 50, 50), (70, 40, 40), (90, 60, 50), (90, 80, 70), 3000, 40, tuple(range(1, 14)), 240, 3),
}
LAYER_A = 0    # far layer right under the top bar
LAYER_B = 20   # mid layer covers the far layer's lowest 20 px
ROAD = 20      # the tank stands 20 px above the bottom bar
FIRST_WAVE = 40


def png(w, h, colours, frames=1, alpha=255):
    """A w x h PNG of one flat colour; with frames > 1 every other frame is a little darker."""
    fw = w // frames
    dark = tuple(max(0, c - 40) for c in colours)
    raw = bytearray()
    for y in range(h):
        raw.append(0)
        for x in range(w):
            c = dark if (x // fw) & 1 else colours
            raw += bytes(c) + bytes([alpha])

    def chunk(kind, data):
        body = kind + data
        return struct.pack('>I', len(data)) + body + struct.pack('>I', zlib.crc32(body) & 0xffffffff)

    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(bytes(raw), 9)) + chunk(b'IEND', b''))


def level_data(level):
    sky, hills, fill, near, ground, length, walker, types, gap, size = LEVELS[level]
    waves = []
    for i, at in enumerate(range(FIRST_WAVE, length - 150, gap)):
        waves.append((at, types[i % len(types)], size + (1 if i % 3 == 2 else 0)))
    shorts = list(fill) + [LAYER_A, LAYER_B, ROAD, length, 0, walker, 0, len(types)] + list(types)
    shorts.append(len(waves))
    for wave in waves:
        shorts += list(wave)
    return struct.pack('>%dh' % len(shorts), *shorts)


def layers(level):
    sky, hills, fill, near, ground = LEVELS[level][:5]
    return [png(176, 110, sky), png(120, 50, near), png(120, 60, hills), png(120, 40, ground), png(80, 10, near)]


def images(level):
    tint = LEVELS[level][1]
    return [png(96, 40, (150, 150, 160)),                     # carrier hull
            png(16, 50, (90, 90, 100)),                       # walker leg
            png(40, 40, (110, 100, 120)),                     # walker body
            png(32, 6, (240, 200, 40), 2),                    # walker shell, 2 frames
            png(90, 24, (250, 120, 30), 3),                   # blast, 3 frames
            png(80, 64, tuple(255 - c for c in tint)),        # boss body
            png(20, 20, (255, 60, 60))]                       # boss core


def chunk(data):
    return struct.pack('<I', len(data)) + data


def write_pak(name, level, extra):
    out = b''.join(chunk(c) for c in layers(level)) + chunk(level_data(level)) + extra
    pictures = images(level)
    out += struct.pack('b', len(pictures)) + b''.join(chunk(p) for p in pictures)
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(out)


# Pictures the gameplay classes load under names of their own: name, size, colour, frames.
SPRITES = [
    ('topbar.png', 240, 20, (40, 40, 50), 1),
    ('bottombar.png', 240, 32, (40, 40, 50), 1),
    ('shot0.png', 6, 6, (255, 240, 120), 1),      # shell
    ('shot1.png', 10, 4, (120, 220, 255), 1),     # homing missile
    ('shot2.png', 4, 4, (255, 200, 80), 1),       # flak
    ('shot4.png', 24, 3, (120, 255, 160), 1),     # laser
    ('shot5.png', 12, 5, (230, 230, 230), 1),     # rocket
    ('shot7.png', 6, 6, (255, 60, 200), 1),       # enemy bullet
    ('shot8.png', 8, 10, (60, 60, 60), 1),        # enemy bomb
    ('mine.png', 16, 8, (200, 40, 40), 1),
    ('boulder.png', 14, 14, (120, 100, 80), 1),
    ('nmy3.png', 36, 16, (140, 120, 60), 1),
    ('nmy5.png', 26, 18, (60, 170, 90), 1),
    ('nmy6.png', 40, 20, (110, 90, 70), 1),
    ('nmy7.png', 24, 16, (90, 90, 170), 1),
    ('nmy10.png', 44, 22, (120, 80, 60), 1),
    ('nmy11.png', 30, 22, (200, 100, 140), 1),
    ('nmy12.png', 28, 18, (100, 160, 200), 1),
]


def main():
    os.makedirs(OUT, exist_ok=True)
    for k in range(9):
        write_pak('lvl%d.pak' % k, k, chunk(level_data(k + 9)))
    write_pak('lvl18.pak', 18, b'')
    write_pak('lvl255.pak', 255, b'\0\0\0\0')
    for name, w, h, colour, frames in SPRITES:
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(png(w, h, colour, frames))


main()
