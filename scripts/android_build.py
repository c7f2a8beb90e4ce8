#!/usr/bin/env python3
"""The Android build steps that Maven has no plugin for here; the pom runs this in generate-sources.

1. The AARs that maven-dependency-plugin copied to target/aar/main and target/aar/test: their
   classes.jar and libs/*.jar are unpacked into target/classes and target/test-classes, which Maven
   puts on the class paths.
2. Debian's aapt links src/main/res, src/main/assets and every main AAR's res into
   target/resources.ap_ (the resource apk Robolectric loads) and writes the R classes of the library
   packages to target/generated-sources/aapt. The app's own R is src/main/java/com/zenreria/mf/R.java.
3. keytool makes the TLS certificate under which stubs/ answers for the app's server names.
"""
import io, os, re, subprocess, sys, zipfile

target, store = sys.argv[1], sys.argv[2]
project = os.path.dirname(os.path.abspath(target))
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack(aar, classes_dir, res_root):
    """Unpacks the AAR's jars into classes_dir; returns (its res dir, its package) when it has resources."""
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        for jar in [n for n in names if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]:
            zipfile.ZipFile(io.BytesIO(z.read(jar))).extractall(classes_dir)
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        if res_root is None or not res:
            return None
        package = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
        out = os.path.join(res_root, name)
        for n in res + ['R.txt']:
            data = z.read(n)
            if n.endswith('.xml'):
                # aapt (framework API 29) knows neither the <id/> shorthand nor android:lStar
                data = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item name="\1" type="id"/>', data)
                data = re.sub(rb'\s*<attr name="android:lStar"\s*/>|\s+android:lStar="[^"]*"', b'', data)
            path = os.path.join(out, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(data)
        return out, package


def add_missing_symbols(java_dir, package, r_txt):
    """Gives each R.txt symbol that aapt did not make (the dropped lStar) a placeholder field."""
    path = os.path.join(java_dir, *package.split('.'), 'R.java')
    source = open(path).read()
    for line in open(r_txt):
        kind, rtype, name, value = line.split(None, 3)
        body = source.split('class %s ' % rtype, 1)[-1].split(' static final class ', 1)[0]
        if re.search(r'\b%s\s*=' % re.escape(name), body):
            continue
        field = ('public static final int[] %s = {};' if kind == 'int[]' else
                 'public static final int %s = ' + value.strip() + ';') % name
        if 'class %s ' % rtype not in source:
            source = source.rstrip()[:-1] + 'public static final class %s {\n}\n}\n' % rtype
        source = re.sub(r'(class %s \{\n)' % rtype, lambda m: m.group(1) + '        ' + field + '\n', source, 1)
    with open(path, 'w') as f:
        f.write(source)


def main():
    libraries = []
    res_root = os.path.join(target, 'aar', 'res')
    for scope, classes in (('main', 'classes'), ('test', 'test-classes')):
        folder = os.path.join(target, 'aar', scope)
        for aar in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            found = unpack(os.path.join(folder, aar), os.path.join(target, classes), res_root if scope == 'main' else None)
            if found:
                libraries.append(found)

    java_dir = os.path.join(target, 'generated-sources', 'aapt')
    os.makedirs(java_dir, exist_ok=True)
    packages = sorted({package for _, package in libraries})
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
               '-M', os.path.join(project, 'src/main/AndroidManifest.xml'), '-I', FRAMEWORK,
               '-S', os.path.join(project, 'src/main/res')]
    for res, _ in libraries:
        command += ['-S', os.path.join(res, 'res')]
    command += ['-A', os.path.join(project, 'src/main/assets'), '-F', os.path.join(target, 'resources.ap_'),
                '-J', java_dir, '--custom-package', packages[0], '--extra-packages', ':'.join(packages[1:])]
    subprocess.run(command, check=True)
    for res, package in libraries:
        add_missing_symbols(java_dir, package, os.path.join(res, 'R.txt'))

    if not os.path.exists(store):
        keytool = ['keytool', '-keystore', store, '-storetype', 'PKCS12', '-storepass', 'stubpass', '-noprompt']
        subprocess.run(keytool + ['-genkeypair', '-alias', 'stub', '-keyalg', 'RSA', '-validity', '3650',
                                  '-dname', 'CN=shop.api.example', '-ext', 'SAN=dns:shop.api.example,dns:update.example'], check=True)
        cert = subprocess.run(keytool + ['-exportcert', '-rfc', '-alias', 'stub'], check=True, capture_output=True).stdout
        subprocess.run(keytool + ['-importcert', '-alias', 'stub-trusted'], input=cert, check=True)


main()
