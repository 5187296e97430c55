#!/usr/bin/env python3
"""Build step run by Maven (antrun, generate-sources), from the project root.

1. Unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes.jar and
   libs/*.jar into target/classes (the compile class path), its res/ rewritten for Debian's
   aapt 10 (API 29) into target/aar-res/<name>. Test AARs (target/test-aars) go to
   target/test-aar-classes.
2. Copies src/main/java, less the files that build/excludes.txt lists, to target/src-main:
   the one source root of kotlinc and javac.
3. Runs aapt over src/main/res and the AARs' res: R for the app's packages and each AAR's
   package, and target/resources.apk, which Robolectric loads.
"""
import fnmatch, glob, hashlib, os, re, shutil, subprocess, sys, zipfile

ROOT = os.getcwd()
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = 'src/main/AndroidManifest.xml'
# Packages the code imports R from, besides the manifest's own.
APP_R_PACKAGES = ['steptracker.stepcounter.pedometer', 'app', 'app.resources', 'com.cc.promote',
                  'com.dalrarix.lib', 'com.meeple.stepsapp', 'com.zaldadex.workout.instruction',
                  'com.cylalor.permissionguide']


def newer(src, stamp):
    return not os.path.exists(stamp) or os.path.getmtime(src) > os.path.getmtime(stamp)


def touch(path):
    with open(path, 'w'):
        pass


# Old support-library names -> AndroidX, for AARs built against com.android.support
# (material-dialogs 0.9, materialprogressbar 1.4): the first matching prefix wins.
JETIFY = [
    ('android/support/annotation/', 'androidx/annotation/'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
    ('android/support/v7/widget/LinearLayoutManager', 'androidx/recyclerview/widget/LinearLayoutManager'),
    ('android/support/v7/widget/GridLayoutManager', 'androidx/recyclerview/widget/GridLayoutManager'),
    ('android/support/v7/widget/', 'androidx/appcompat/widget/'),
    ('android/support/v7/app/', 'androidx/appcompat/app/'),
    ('android/support/v4/util/SimpleArrayMap', 'androidx/collection/SimpleArrayMap'),
    ('android/support/v4/', 'androidx/core/'),
]
SUPPORT_NAME = re.compile(r'android([/.])support\1[\w/.]*\w')


def jetify_name(m):
    sep, name = m.group(1), m.group(0).replace('.', '/')
    for old, new in JETIFY:
        if name.startswith(old):
            return (new + name[len(old):]).replace('/', sep)
    return m.group(0)


def jetify_class(data):
    """Rewrites the support-library names in a class file's constant pool (its Utf8 entries;
    nothing else in a class file points into the pool by offset)."""
    if b'android/support/' not in data:
        return data
    import struct
    out, i = [data[:10]], 10
    count = struct.unpack('>H', data[8:10])[0]
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    k = 1
    while k < count:
        tag = data[i]
        if tag == 1:
            n = struct.unpack('>H', data[i + 1:i + 3])[0]
            s = SUPPORT_NAME.sub(jetify_name, data[i + 3:i + 3 + n].decode('latin-1')).encode('latin-1')
            out.append(bytes([1]) + struct.pack('>H', len(s)) + s)
            i += 3 + n
        else:
            out.append(data[i:i + 1 + sizes[tag]])
            i += 1 + sizes[tag]
        k += 2 if tag in (5, 6) else 1
    out.append(data[i:])
    return b''.join(out)


def kotlin_module_readable(data):
    # kotlinc finds a library's top-level functions through its META-INF/*.kotlin_module; the
    # file starts with its metadata version, and kotlinc 2.1 reads versions up to 2.2.
    import struct
    n = struct.unpack('>i', data[:4])[0]
    return struct.unpack('>%di' % n, data[4:4 + 4 * n])[:2] <= (2, 2)


def extract_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as z:
        for n in z.namelist():
            if n.endswith('.kotlin_module') and kotlin_module_readable(z.read(n)):
                pass
            elif n.endswith('/') or n.startswith('META-INF/') or not n.endswith('.class'):
                continue
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(jetify_class(z.read(n)))


def framework_attrs():
    cache = os.path.join(T, 'framework-attrs.txt')
    if not os.path.exists(cache):
        out = subprocess.run(['aapt', 'dump', '--values', 'resources', FRAMEWORK],
                             capture_output=True, text=True).stdout
        names = sorted(set(re.findall(r'spec resource 0x0101[0-9a-f]{4} android:attr/(\w+)', out)))
        with open(cache, 'w') as f:
            f.write('\n'.join(names))
    return set(open(cache).read().split())


API_QUAL = re.compile(r'-v(\d+)(?=$|-)')


def rewrite_res(src, dest, fw):
    """Rewrites an AAR's res/ so that aapt 10 (API 29 framework) takes it."""
    shutil.rmtree(dest, ignore_errors=True)
    macros = {}
    for path in glob.glob(os.path.join(src, 'values*', '*.xml')):
        for m in re.finditer(r'<macro name="(\w+)">(.*?)</macro>', open(path, encoding='utf-8').read(), re.S):
            macros[m.group(1)] = m.group(2).strip()

    def unknown_android(name):
        return name not in fw

    for folder in os.listdir(src):
        m = API_QUAL.search(folder)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        for fn in os.listdir(os.path.join(src, folder)):
            sp, dp = os.path.join(src, folder, fn), os.path.join(dest, folder, fn)
            if not fn.endswith('.xml'):
                shutil.copy(sp, dp)
                continue
            text = open(sp, encoding='utf-8').read()
            text = re.sub(r'@macro/(\w+)', lambda mm: macros.get(mm.group(1), mm.group(0)), text)
            text = SUPPORT_NAME.sub(jetify_name, text)
            if folder.startswith('values'):
                text = re.sub(r'\s*<macro name="\w+">.*?</macro>', '', text, flags=re.S)
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>',
                              r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

                def styleable(mm):
                    body = mm.group(0)

                    def attr(a):
                        name = a.group(1)
                        if not name.startswith('android:'):
                            return a.group(0)
                        if unknown_android(name[8:]):
                            return '<attr name="android_%s" format="float"/>' % name[8:]
                        return '<attr name="%s"/>' % name
                    return re.sub(r'<attr\b[^>]*?name="([\w:]+)"[^>]*?/>', attr, body)
                text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
                # style items the API 29 framework lacks
                text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                              lambda mm: '' if unknown_android(mm.group(1)) else mm.group(0), text)
                text = re.sub(r'\s*<item name="android:(\w+)"[^>]*/>',
                              lambda mm: '' if unknown_android(mm.group(1)) else mm.group(0), text)
            else:
                text = text.replace('"@id/', '"@+id/')
                text = re.sub(r'\s+android:(\w+)="[^"]*"',
                              lambda mm: '' if unknown_android(mm.group(1)) else mm.group(0), text)
            with open(dp, 'w', encoding='utf-8') as f:
                f.write(text)


def unpack_aars():
    fw = framework_attrs()
    classes = os.path.join(T, 'classes')
    res_dirs, packages = [], []
    for kind, dest in (('aars', classes), ('test-aars', os.path.join(T, 'test-aar-classes'))):
        for aar in sorted(glob.glob(os.path.join(T, kind, '*.aar'))):
            name = os.path.basename(aar)[:-4]
            work = os.path.join(T, 'aar', name)
            stamp = os.path.join(work, '.done')
            if newer(aar, stamp):
                shutil.rmtree(work, ignore_errors=True)
                os.makedirs(work)
                with zipfile.ZipFile(aar) as z:
                    z.extractall(work)
                    for n in z.namelist():
                        if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                            extract_jar(z.read(n), dest)
                if kind == 'aars' and os.path.isdir(os.path.join(work, 'res')):
                    rewrite_res(os.path.join(work, 'res'), os.path.join(T, 'aar-res', name), fw)
                touch(stamp)
            if kind != 'aars':
                continue
            res = os.path.join(T, 'aar-res', name)
            if os.path.isdir(res) and os.listdir(res):
                res_dirs.append(res)
                m = re.search(r'package="([\w.]+)"', open(os.path.join(work, 'AndroidManifest.xml')).read())
                if m and m.group(1) not in packages:
                    packages.append(m.group(1))
    return res_dirs, packages


def excluded_patterns():
    """build/left-out.txt: files that stay out (README says why); build/excludes.txt: files
    that don't compile yet."""
    pats = []
    for name in ('left-out.txt', 'excludes.txt'):
        path = os.path.join(ROOT, 'build', name)
        if os.path.exists(path):
            pats += [l.strip() for l in open(path) if l.strip() and not l.startswith('#')]
    return pats


def sync_sources():
    src, dest = os.path.join(ROOT, 'src', 'main', 'java'), os.path.join(T, 'src-main')
    pats = excluded_patterns()
    wanted = set()
    for d, _, files in os.walk(src):
        for fn in files:
            rel = os.path.relpath(os.path.join(d, fn), src)
            if any(fnmatch.fnmatch(rel, p) for p in pats):
                continue
            wanted.add(rel)
            sp, dp = os.path.join(src, rel), os.path.join(dest, rel)
            if not os.path.exists(dp) or open(sp, 'rb').read() != open(dp, 'rb').read():
                os.makedirs(os.path.dirname(dp), exist_ok=True)
                shutil.copy(sp, dp)
    for d, _, files in os.walk(dest):
        for fn in files:
            rel = os.path.relpath(os.path.join(d, fn), dest)
            if rel not in wanted:
                os.remove(os.path.join(d, fn))


def run_aapt(res_dirs, packages):
    gen = os.path.join(T, 'generated-sources', 'r')
    apk = os.path.join(T, 'resources.apk')
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    inputs = [MANIFEST, 'src/main/res', assets] + res_dirs
    h = hashlib.sha1()
    for i in filter(os.path.exists, inputs):
        for d, _, files in os.walk(i) if os.path.isdir(i) else [(os.path.dirname(i), [], [os.path.basename(i)])]:
            for fn in sorted(files):
                p = os.path.join(d, fn)
                h.update(p.encode())
                h.update(str(os.path.getmtime(p)).encode())
    stamp = os.path.join(T, 'aapt.stamp')
    if os.path.exists(apk) and os.path.exists(stamp) and open(stamp).read() == h.hexdigest():
        return
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST,
           '-S', 'src/main/res']
    for r in res_dirs:
        cmd += ['-S', r]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', apk,
            '--extra-packages', ':'.join(APP_R_PACKAGES + packages)]
    p = subprocess.run(cmd, capture_output=True, text=True)
    if p.returncode:
        sys.stderr.write(p.stdout + p.stderr)
        sys.exit('aapt failed')
    write_r(gen, packages)
    # R's constants are inlined into the classes that use them: have javac recompile them all.
    shutil.rmtree(os.path.join(T, 'maven-status'), ignore_errors=True)
    with open(stamp, 'w') as f:
        f.write(h.hexdigest())


def write_r(gen, lib_packages):
    """Rewrites aapt's R files without their comments (an AAR's R keeps only the names of
    its R.txt) and compiles them into target/classes once, so javac and kotlinc read classes."""
    main = os.path.join(gen, *re.search(r'package="([\w.]+)"', open(MANIFEST).read()).group(1).split('.'), 'R.java')
    types, cur, last = {}, None, None
    for line in open(main, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+) \{', line)
        if m:
            cur = types.setdefault(m.group(1), {})
            continue
        m = re.match(r'\s*public static final int(\[\])? (\w+)\s*=\s*(.*)', line)
        if m and cur is not None:
            last = cur[m.group(2)] = [bool(m.group(1)), m.group(3).strip()]
        elif last and not last[1].endswith(';') and line.strip():
            last[1] += ' ' + line.strip()
    wanted = {}
    for pkg in lib_packages:
        names = set()
        for txt in glob.glob(os.path.join(T, 'aar', '*', 'R.txt')):
            man = os.path.join(os.path.dirname(txt), 'AndroidManifest.xml')
            if re.search(r'package="%s"' % re.escape(pkg), open(man).read()):
                for l in open(txt):
                    parts = l.split()
                    if len(parts) >= 3:
                        names.add((parts[1], parts[2]))
        wanted[pkg] = names
    shutil.rmtree(gen)
    for pkg in sorted(set(APP_R_PACKAGES + lib_packages + [os.path.relpath(os.path.dirname(main), gen).replace(os.sep, '.')])):
        keep = wanted.get(pkg)
        out = ['package %s;' % pkg, 'public final class R {']
        for t, fields in types.items():
            out.append('  public static final class %s {' % t)
            for name, (arr, value) in fields.items():
                if keep is not None and (t, name) not in keep:
                    continue
                out.append('    public static final int%s %s = %s' % ('[]' if arr else '', name, value))
            out.append('  }')
        out.append('}')
        d = os.path.join(gen, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, 'R.java'), 'w', encoding='utf-8') as f:
            f.write('\n'.join(out) + '\n')
    classes = os.path.join(T, 'classes')
    os.makedirs(classes, exist_ok=True)
    files = glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True)
    p = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-d', classes] + files,
                       capture_output=True, text=True)
    if p.returncode:
        sys.stderr.write(p.stdout + p.stderr)
        sys.exit('javac of R failed')


def main():
    os.makedirs(T, exist_ok=True)
    res_dirs, packages = unpack_aars()
    sync_sources()
    run_aapt(res_dirs, packages)


if __name__ == '__main__':
    main()
