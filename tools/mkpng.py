#!/usr/bin/env python3
"""mkpng.py OUT.png RRGGBB [W H] [circle]: writes a small solid-colour placeholder PNG (a filled
rectangle, or a filled circle on transparency with 'circle')."""
import sys, zlib, struct
out, col = sys.argv[1], sys.argv[2]
w = int(sys.argv[3]) if len(sys.argv) > 3 else 24
h = int(sys.argv[4]) if len(sys.argv) > 4 else w
circle = len(sys.argv) > 5 and sys.argv[5] == 'circle'
r, g, b = int(col[0:2], 16), int(col[2:4], 16), int(col[4:6], 16)
rows = b''
for y in range(h):
    row = b'\x00'
    for x in range(w):
        inside = True
        if circle:
            dx, dy = x - (w - 1) / 2, y - (h - 1) / 2
            inside = (dx * dx) / ((w / 2) ** 2) + (dy * dy) / ((h / 2) ** 2) <= 1
        row += bytes([r, g, b, 255 if inside else 0])
    rows += row
def chunk(t, d):
    c = struct.pack('>I', len(d)) + t + d
    return c + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
png = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b'')
open(out, 'wb').write(png)
