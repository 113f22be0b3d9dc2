#!/usr/bin/env python3
"""Unpacks the AARs, fixes their resources for Debian's aapt (version 1, framework API 29),
compiles the app's resources with them, and writes the app's R and each library's R.

Run by the pom (exec plugin) from the project's root: python3 tools/resources.py [BUILD_DIR]
"""
import glob, os, re, shutil, subprocess, sys, zipfile

T = sys.argv[1] if len(sys.argv) > 1 else 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
R_OUT = f'{T}/generated-sources/r'
VERSION = re.compile(r'^(.+?)-(\d+\.\d+.*)\.aar$')
TOO_NEW = re.compile(r'-v(\d+)(-|$)')


def unpack(files_dir, into, classes_dir):
    names = []
    for aar in sorted(glob.glob(f'{files_dir}/*.aar')):
        name = VERSION.match(os.path.basename(aar)).group(1)
        dest = f'{into}/{name}'
        if not os.path.isdir(dest):
            zipfile.ZipFile(aar).extractall(dest)
        jars = [f'{dest}/classes.jar'] + glob.glob(f'{dest}/libs/*.jar')
        for jar in filter(os.path.exists, jars):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if n != 'META-INF/MANIFEST.MF'])
        names.append(name)
    return names


def fix_values(text, macros):
    text = re.sub(r'<id ([^>]*?)/>', r'<item type="id" \1/>', text)
    text = re.sub(r'<id ([^>]*?)>\s*</id>', r'<item type="id" \1/>', text)
    text = re.sub(r'(<attr [^>]*?)format="[^"]*"([^>]*name="android:[^"]*")', r'\1\2', text)
    text = re.sub(r'(<attr [^>]*name="android:[^"]*"[^>]*?)format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', '', text)
    text = re.sub(r'<macro name="[^"]*">[^<]*</macro>', '', text)
    text = re.sub(r'<dimen name="m3_fab_corner_size">[^<]*</dimen>', '<dimen name="m3_fab_corner_size">16dp</dimen>', text)
    return text


def fix_res(name, src, dest):
    """Copies an AAR's res/ with the fixes aapt 1 needs."""
    macros = {}
    for f in glob.glob(f'{src}/values*/*.xml'):
        for m in re.finditer(r'<macro name="([^"]*)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[m.group(1)] = m.group(2).strip()
    for folder in sorted(os.listdir(src)):
        m = TOO_NEW.search(folder)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(f'{dest}/{folder}', exist_ok=True)
        for f in os.listdir(f'{src}/{folder}'):
            path = f'{src}/{folder}/{f}'
            if not f.endswith('.xml'):
                shutil.copy(path, f'{dest}/{folder}/{f}')
                continue
            text = open(path, encoding='utf-8').read()
            text = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], text)
            if folder.startswith('values'):
                text = fix_values(text, macros)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(f'{dest}/{folder}/{f}', 'w', encoding='utf-8').write(text)


def package_of(aar_dir):
    manifest = open(f'{aar_dir}/AndroidManifest.xml', encoding='utf-8').read()
    return re.search(r'package="([^"]+)"', manifest).group(1)


def read_symbols(path):
    """R.txt lines: type class name value."""
    symbols = {}
    for line in open(path):
        kind, cls, name, value = line.rstrip('\n').split(' ', 3)
        symbols[(cls, name)] = (kind, value)
    return symbols


def write_library_r(package, lib_symbols, app_symbols):
    classes = {}
    for (cls, name), (kind, _) in lib_symbols.items():
        if (cls, name) in app_symbols:
            value = app_symbols[(cls, name)]
        elif '_android_' in name and (cls, name.replace('_android_', '_')) in app_symbols:
            # an android: attribute newer than aapt's framework (lStar): the library's own attribute
            value = app_symbols[(cls, name.replace('_android_', '_'))]
        else:
            # a resource only in a folder for a newer API (dropped): no value
            value = (kind, '-1' if cls == 'styleable' and kind == 'int' else '0')
        classes.setdefault(cls, []).append((name,) + value)
    out = [f'package {package};', '', 'public final class R {']
    for cls in sorted(classes):
        out.append(f'  public static final class {cls} {{')
        for name, kind, value in sorted(classes[cls]):
            if kind == 'int[]' and not value.startswith('{'):
                value = '{}'
            out.append(f'    public static {kind} {name} = {value};')
        out.append('  }')
    out.append('}')
    path = f'{R_OUT}/{package.replace(".", "/")}/R.java'
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w').write('\n'.join(out) + '\n')


def main():
    os.makedirs(f'{T}/classes', exist_ok=True)
    os.makedirs(f'{T}/test-classes', exist_ok=True)
    libs = unpack(f'{T}/aar-files', f'{T}/aar', f'{T}/classes')
    unpack(f'{T}/test-aar-files', f'{T}/test-aar', f'{T}/test-classes')
    # aapt 1 knows no navigation resource type: the graph in res/navigation is compiled as an xml resource
    app_res = f'{T}/app-res'
    shutil.rmtree(app_res, ignore_errors=True)
    shutil.copytree('src/main/res', app_res, ignore=shutil.ignore_patterns('navigation'))
    for graph in glob.glob('src/main/res/navigation/*.xml'):
        os.makedirs(f'{app_res}/xml', exist_ok=True)
        shutil.copy(graph, f'{app_res}/xml/')
    res_dirs = [app_res]
    for name in libs:
        src = f'{T}/aar/{name}/res'
        if os.path.isdir(src) and os.listdir(src):
            dest = f'{T}/aar-res/{name}'
            if not os.path.isdir(dest):
                fix_res(name, src, dest)
            res_dirs.append(dest)
    shutil.rmtree(R_OUT, ignore_errors=True)
    os.makedirs(R_OUT)
    os.makedirs(f'{T}/r-txt', exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml']
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['-I', FRAMEWORK, '-J', R_OUT, '-F', f'{T}/resources.ap_', '--output-text-symbols', f'{T}/r-txt']
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode:
        sys.exit(result.stdout + result.stderr)
    app_symbols = read_symbols(f'{T}/r-txt/R.txt')
    packages = {}
    for name in libs:
        r_txt = f'{T}/aar/{name}/R.txt'
        if os.path.exists(r_txt) and os.path.getsize(r_txt):
            packages.setdefault(package_of(f'{T}/aar/{name}'), {}).update(read_symbols(r_txt))
    for package, lib_symbols in packages.items():
        write_library_r(package, lib_symbols, app_symbols)


if __name__ == '__main__':
    main()
