# Writes <package>/R.java with non-final ints from an aar's R.txt: rtxt2java.py R.txt <package> <outdir>
import collections, os, re, sys

rtxt, pkg, out = sys.argv[1:4]
types = collections.OrderedDict()
for line in open(rtxt):
    m = re.match(r'(int(?:\[\])?)\s+(\w+)\s+(\w+)\s+(.*)$', line.strip())
    if m:
        types.setdefault(m.group(2), []).append((m.group(1), m.group(3), m.group(4).strip()))
d = os.path.join(out, *pkg.split('.'))
os.makedirs(d, exist_ok=True)
with open(os.path.join(d, 'R.java'), 'w') as f:
    f.write('package %s;\npublic final class R {\n' % pkg)
    for rt, items in types.items():
        f.write('  public static final class %s {\n' % rt)
        for jt, n, v in items:
            f.write('    public static %s %s = %s%s;\n' % (jt, n, 'new int[] ' if jt == 'int[]' else '', v))
        f.write('  }\n')
    f.write('}\n')
