#!/usr/bin/env python3
"""The resource step of the build: unpacks the AARs that Maven copied, links the app's and the
libraries' res with Debian's aapt, writes the app's R (final ids), one R per library package and
the test_config.properties that hands Robolectric the compiled resources."""
import glob
import os
import re
import subprocess
import sys
import zipfile

target = os.path.abspath(sys.argv[1])
base = os.path.dirname(target)
framework = '/usr/share/android-framework-res/framework-res.apk'
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
gen = os.path.join(target, 'generated-sources/r')


def unpack(aar_dir, classes_dir):
    res_dirs = []
    for aar in sorted(glob.glob(os.path.join(target, aar_dir, '*.aar'))):
        out = os.path.join(target, 'aar', os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs/*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith('META-INF')])
        if os.path.isdir(os.path.join(out, 'res')):
            res_dirs.append(out)
    return res_dirs


def fix_for_aapt1(res):
    """Rewrites the three aapt2 constructs that aapt v1 refuses."""
    for path in glob.glob(os.path.join(res, '*/*.xml')):
        text = original = open(path, encoding='utf-8').read()
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
        else:
            text = re.sub(r'"@id/', '"@+id/', text)
        if text != original:
            open(path, 'w', encoding='utf-8').write(text)


def symbols(path):
    table = {}
    for line in open(path, encoding='utf-8'):
        kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
        table[(rtype, name)] = (kind, value)
    return table


libraries = unpack('aars', os.path.join(target, 'classes'))
unpack('test-aars', os.path.join(target, 'test-classes'))
for lib in libraries:
    fix_for_aapt1(os.path.join(lib, 'res'))

os.makedirs(gen, exist_ok=True)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', framework, '-S', os.path.join(base, 'src/main/res')]
for lib in libraries:
    command += ['-S', os.path.join(lib, 'res')]
command += ['-J', gen, '--output-text-symbols', target, '-F', os.path.join(target, 'resources.ap_')]
subprocess.run(command, check=True)

merged = symbols(os.path.join(target, 'R.txt'))
for lib in libraries:
    r_txt = os.path.join(lib, 'R.txt')
    package = re.search(r'package="([^"]+)"', open(os.path.join(lib, 'AndroidManifest.xml')).read())
    if not os.path.exists(r_txt) or not package:
        continue
    classes = {}
    for rtype, name in symbols(r_txt):
        if (rtype, name) in merged:
            kind, value = merged[(rtype, name)]
            classes.setdefault(rtype, []).append(
                f'    public static final {kind} {name} = {value.replace("{", "new int[] {")};')
    out = os.path.join(gen, *package.group(1).split('.'))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'R.java'), 'w') as f:
        f.write(f'package {package.group(1)};\n\npublic final class R {{\n')
        for rtype, fields in classes.items():
            f.write(f'  public static final class {rtype} {{\n' + '\n'.join(fields) + '\n  }\n')
        f.write('}\n')

config = os.path.join(target, 'test-config/com/android/tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write(f'android_merged_manifest={manifest}\n'
            f'android_resource_apk={os.path.join(target, "resources.ap_")}\n'
            f'android_merged_assets={os.path.join(target, "assets")}\n')
