"""Rewrites an AAR's res/ folder, in place, into the forms that Debian's aapt (version 1) reads.

aapt2 writes <id> and <macro> tags and lets a styleable give a format to a framework attribute;
aapt 1 reads none of these. Each is turned into its older equivalent. aapt 1 also wants an id
declared (@+id) where it is first used, and takes no fraction as a dimension (it becomes that many dp). Android 10 has no
android:lStar: it is dropped, and build/aapt.sh lets R's ColorStateListItem_android_lStar read the library's own lStar.
"""
import os
import re
import shutil
import sys

res = sys.argv[1]
# the framework that aapt links against is Android 10's: what is only for API 30 on goes
for name in os.listdir(res):
    version = re.search(r'-v(\d+)', name)
    if version and int(version.group(1)) >= 30:
        shutil.rmtree(os.path.join(res, name))
macros = {}
values_files = []
for folder, _, names in os.walk(res):
    for name in names:
        if name.endswith('.xml'):
            values_files.append(os.path.join(folder, name))

MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>\s*')
for path in values_files:
    with open(path, encoding='utf-8') as f:
        for name, value in MACRO.findall(f.read()):
            macros[name] = value.strip()

for path in values_files:
    with open(path, encoding='utf-8') as f:
        text = f.read()
    new = MACRO.sub('', text)
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
    new = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
    new = re.sub(r'>(\d+)%</dimen>', r'>\1dp</dimen>', new)
    new = re.sub(r'\s+android:lStar="[^"]*"', '', new)
    new = re.sub(r'<attr name="android:lStar"\s*/>', '', new)
    if '/values' not in path:
        new = new.replace('"@id/', '"@+id/')
    new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], new)
    if new != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(new)
