#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins, from the table of the given ids
(ids/com/telmelio/babycareplus/R.java), the id of every resource that src/main/res defines.
attr and anim are left to aapt (see BUILD-NOTES). Run it after adding resources."""
import glob, os, re
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
table, cls = {}, None
for line in open(os.path.join(root, 'ids/com/telmelio/babycareplus/R.java')):
    m = re.search(r'static final class (\w+)', line)
    if m:
        cls = m.group(1)
        continue
    m = re.search(r'static final int (\w+)\s*=\s*(\w+);', line)
    if m and cls in ('color', 'array', 'dimen', 'drawable', 'id'):
        table[(cls, m.group(1))] = int(m.group(2), 0)
res = os.path.join(root, 'src/main/res')
defined = set()
for f in glob.glob(res + '/values*/*.xml'):
    if f.endswith('public.xml'):
        continue
    text = open(f, encoding='utf-8').read()
    for tag, name in re.findall(r'<(color|dimen|string-array|integer-array|array)\s+name="(\w+)"', text):
        defined.add(({'string-array': 'array', 'integer-array': 'array'}.get(tag, tag), name))
    for name in re.findall(r'<item\s+type="id"\s+name="(\w+)"', text):
        defined.add(('id', name))
for f in glob.glob(res + '/drawable*/*'):
    defined.add(('drawable', os.path.basename(f).split('.')[0]))
rows = sorted((table[k], k) for k in defined if k in table)
with open(os.path.join(res, 'values/public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by build/pin-ids.py: the given ids of the resources defined here. -->\n<resources>\n')
    for value, (t, name) in rows:
        out.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (t, name, value))
    out.write('</resources>\n')
print(len(rows), 'pinned')
