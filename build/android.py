#!/usr/bin/env python3
"""The Android part of the Maven build (generate-sources), with Debian's aapt in place of the SDK.

- Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes into
  target/classes (the test-only ones into target/test-classes), their res into target/android/aar,
  rewriting the few kinds of lines that aapt v1 rejects.
- Pins the ids of the committed R.java through a generated public.xml, compiles all resources into
  target/android/resources.ap_ and writes each library's R class from aapt's merged R.txt.
- Writes Robolectric's test_config.properties, and the local servers' certificate (stubs/).
"""
import os
import re
import shutil
import subprocess
import xml.etree.ElementTree as ET
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
OUT = os.path.join(TARGET, "android")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
REPOSITORY = sys.argv[1] if len(sys.argv) > 1 else os.path.expanduser("~/.m2/repository")
POM = "{http://maven.apache.org/POM/4.0.0}"
FILE_TYPES = ("anim", "animator", "color", "drawable", "font", "interpolator", "layout", "menu", "mipmap", "raw", "transition", "xml")


def aars(folder):
    found = {}
    for base, _, files in os.walk(folder):
        for name in files:
            if name.endswith(".aar"):
                rel = os.path.relpath(base, folder).split(os.sep)
                found[".".join(rel[:-2]) + ":" + rel[-2]] = os.path.join(base, name)
    return found


def extract_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
        for jar in jars:
            with z.open(jar) as data, zipfile.ZipFile(data) as classes:
                for entry in classes.namelist():
                    if entry.endswith("/") or entry in ("META-INF/MANIFEST.MF", "module-info.class") or entry.endswith("/module-info.class"):
                        continue
                    path = os.path.join(dest, entry)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with open(path, "wb") as f:
                        f.write(classes.read(entry))


def patch_res(res):
    """Rewrites what aapt v1 (Android 10) rejects in a library's res folder."""
    for name in os.listdir(res):
        version = re.search(r"-v(\d+)$", name)
        if version and int(version.group(1)) > 29:
            shutil.rmtree(os.path.join(res, name))
    texts = {}
    for base, _, files in os.walk(res):
        for name in files:
            if name.endswith(".xml"):
                with open(os.path.join(base, name), encoding="utf-8") as f:
                    texts[os.path.join(base, name)] = f.read()
    macros = {}
    for text in texts.values():
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))

    def macro(m):
        value = macros[m.group(1)]
        while value.startswith("@macro/"):
            value = macros[value[7:]]
        return value

    ids = set()
    for text in texts.values():
        ids.update(re.findall(r'"@id/([\w.]+)"', text))
    for path, text in texts.items():
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        new = re.sub(r"@macro/([\w.]+)", macro, new)
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
        new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
        new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", new)
        new = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
        new = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", new)
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)
    if ids:
        os.makedirs(os.path.join(res, "values"), exist_ok=True)
        with open(os.path.join(res, "values", "zz_forward_ids.xml"), "w") as f:
            f.write("<resources>\n" + "".join(f'<item type="id" name="{i}"/>\n' for i in sorted(ids)) + "</resources>\n")


def unpack(key, aar):
    dest = os.path.join(OUT, "aar", key.replace(":", "_"))
    if not os.path.exists(os.path.join(dest, ".done")):
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry.startswith("res/") or entry in ("R.txt", "AndroidManifest.xml"):
                    z.extract(entry, dest)
        if os.path.isdir(os.path.join(dest, "res")):
            patch_res(os.path.join(dest, "res"))
        extract_classes(aar, os.path.join(TARGET, "classes"))
        open(os.path.join(dest, ".done"), "w").close()
    return dest


def library_order(aar_paths):
    """A library before the libraries it depends on, so that its resources win."""
    deps = {}
    for key, aar in aar_paths.items():
        deps[key] = set()
        pom = os.path.join(REPOSITORY, os.path.relpath(aar, os.path.join(TARGET, "aars", "main")))[:-4] + ".pom"
        for d in ET.parse(pom).getroot().iter(POM + "dependency"):
            dep = d.findtext(POM + "groupId") + ":" + d.findtext(POM + "artifactId")
            if dep in aar_paths and dep != key:
                deps[key].add(dep)
    order, seen = [], set()

    def visit(key):
        if key not in seen:
            seen.add(key)
            for dep in sorted(deps[key]):
                visit(dep)
            order.append(key)

    for key in sorted(aar_paths):
        visit(key)
    return list(reversed(order))


def resource_names(res_dirs):
    """Every resource name per type, keyed by its R field form (dots as underscores)."""
    names = {}

    def add(kind, name):
        names.setdefault(kind, {})[name.replace(".", "_")] = name

    for res in res_dirs:
        for folder in os.listdir(res):
            kind = folder.split("-")[0]
            for name in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, name)
                if kind in FILE_TYPES:
                    add(kind, name.split(".")[0])
                if not name.endswith(".xml"):
                    continue
                with open(path, encoding="utf-8") as f:
                    text = f.read()
                for i in re.findall(r"@\+id/([\w.]+)", text):
                    add("id", i)
                if kind == "values":
                    for tag, attrs in re.findall(r"<([\w-]+)((?:\s+[\w:]+=\"[^\"]*\")*)\s*/?>", text):
                        name_attr = re.search(r'\sname="([^"]+)"', attrs)
                        if not name_attr or tag in ("declare-styleable", "attr", "public", "resources", "enum", "flag"):
                            continue
                        type_attr = re.search(r'\stype="([^"]+)"', attrs)
                        kind_of = type_attr.group(1) if tag == "item" and type_attr else tag
                        kind_of = {"string-array": "array", "integer-array": "array"}.get(kind_of, kind_of)
                        add(kind_of, name_attr.group(1))
    return names


def public_xml(names, folder):
    """Pins each committed R.java id whose resource exists."""
    with open(os.path.join(ROOT, "src/main/java/com/garderen/labs/R.java"), encoding="utf-8") as f:
        text = f.read()
    lines, kind = [], None
    for line in text.splitlines():
        cls = re.search(r"static final class (\w+)", line)
        field = re.search(r"int (\w+) = (0x[0-9a-fA-F]+);", line)
        if cls:
            kind = cls.group(1)
        elif field and field.group(1) in names.get(kind, {}):
            lines.append(f'    <public type="{kind}" name="{names[kind][field.group(1)]}" id="{field.group(2)}"/>\n')
    # aapt v1 reads public.xml before the layouts, so an id that only a layout's @+id makes is
    # declared here too.
    ids = [f'    <item type="id" name="{name}"/>\n' for name in names.get("id", {}).values()]
    os.makedirs(os.path.join(folder, "values"), exist_ok=True)
    with open(os.path.join(folder, "values", "public.xml"), "w") as f:
        f.write("<resources>\n" + "".join(ids + lines) + "</resources>\n")


def read_symbols(path):
    symbols, arrays = {}, {}
    with open(path) as f:
        for line in f:
            parts = line.split(None, 3)
            if parts[0] == "int[]":
                arrays[parts[2]] = [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", parts[3])]
            else:
                symbols[(parts[1], parts[2])] = parts[3].strip()
    return symbols, arrays


def library_r(dest, merged):
    """The library's R class: its own symbols, with the ids of the merged table."""
    r_txt = os.path.join(dest, "R.txt")
    if not os.path.exists(r_txt) or os.path.getsize(r_txt) == 0:
        return None
    package = ET.parse(os.path.join(dest, "AndroidManifest.xml")).getroot().get("package")
    symbols, arrays = read_symbols(r_txt)
    classes = {}
    for (kind, name), value in symbols.items():
        if kind != "styleable":
            classes.setdefault(kind, []).append(f"        public static final int {name} = {merged.get((kind, name), '0')};\n")
    members = {}
    for (kind, name), index in symbols.items():
        if kind == "styleable":
            cuts = [i for i, c in enumerate(name) if c == "_" and name[:i] in arrays]
            if cuts:
                members.setdefault(name[:cuts[-1]], []).append((name, name[cuts[-1] + 1:], int(index)))
    body = classes.setdefault("styleable", [])
    for styleable, local in arrays.items():
        attrs = sorted((local[index] if attr.startswith("android_") else int(merged.get(("attr", attr), "0"), 16), name)
                       for name, attr, index in members.get(styleable, []))
        body.append(f"        public static final int[] {styleable} = {{ {', '.join(hex(v) for v, _ in attrs)} }};\n")
        body.extend(f"        public static final int {name} = {i};\n" for i, (_, name) in enumerate(attrs))
    return package, classes


def write_if_changed(path, text):
    if os.path.exists(path):
        with open(path) as f:
            if f.read() == text:
                return
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write(text)


def certificate():
    """The local servers' certificate for the names in stubs/hosts, and a truststore with it."""
    folder = os.path.join(TARGET, "stubs")
    if os.path.exists(os.path.join(folder, "truststore.jks")):
        return
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(ROOT, "stubs", "hosts")) as f:
        hosts = sorted({n for line in f for n in line.split()[1:]})
    keytool = ["keytool", "-storepass", "changeit", "-noprompt"]
    subprocess.run(keytool + ["-genkeypair", "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                              "-dname", "CN=localhost", "-ext", "SAN=" + ",".join("dns:" + h for h in hosts),
                              "-keystore", os.path.join(folder, "server.p12"), "-storetype", "PKCS12"], check=True)
    subprocess.run(keytool + ["-exportcert", "-alias", "local", "-keystore", os.path.join(folder, "server.p12"),
                              "-file", os.path.join(folder, "server.cer")], check=True)
    subprocess.run(keytool + ["-importcert", "-alias", "local", "-file", os.path.join(folder, "server.cer"),
                              "-keystore", os.path.join(folder, "truststore.jks"), "-storetype", "JKS"], check=True)


def main():
    main_aars = aars(os.path.join(TARGET, "aars", "main"))
    for key, aar in aars(os.path.join(TARGET, "aars", "all")).items():
        if key not in main_aars:
            stamp = os.path.join(OUT, "test-aar", key.replace(":", "_"))
            if not os.path.exists(stamp):
                extract_classes(aar, os.path.join(TARGET, "test-classes"))
                os.makedirs(os.path.dirname(stamp), exist_ok=True)
                open(stamp, "w").close()
    unpacked = {key: unpack(key, aar) for key, aar in main_aars.items()}
    order = library_order(main_aars)
    app_res = os.path.join(ROOT, "src", "main", "res")
    lib_res = [os.path.join(unpacked[k], "res") for k in order if os.path.isdir(os.path.join(unpacked[k], "res"))]
    pinned = os.path.join(OUT, "public-res")
    public_xml(resource_names([app_res] + lib_res), pinned)
    shutil.rmtree(os.path.join(OUT, "gen"), ignore_errors=True)
    os.makedirs(os.path.join(OUT, "gen"))
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(ROOT, "src", "main", "AndroidManifest.xml"),
               "-S", pinned, "-S", app_res]
    for res in lib_res:
        command += ["-S", res]
    command += ["-A", os.path.join(ROOT, "src", "main", "assets"), "-I", FRAMEWORK, "-F", os.path.join(OUT, "resources.ap_"),
                "-J", os.path.join(OUT, "gen"), "--output-text-symbols", OUT]
    subprocess.run(command, check=True)
    merged = read_symbols(os.path.join(OUT, "R.txt"))[0]
    packages = {}
    for key in order:
        result = library_r(unpacked[key], merged)
        if result:
            for kind, fields in result[1].items():
                packages.setdefault(result[0], {}).setdefault(kind, []).extend(fields)
    for package, classes in packages.items():
        body = "".join(f"    public static final class {kind} {{\n{''.join(dict.fromkeys(fields))}    }}\n" for kind, fields in sorted(classes.items()))
        write_if_changed(os.path.join(TARGET, "generated-sources", "r", *package.split("."), "R.java"),
                         f"package {package};\n\npublic final class R {{\n{body}}}\n")
    write_if_changed(os.path.join(TARGET, "test-classes", "com", "android", "tools", "test_config.properties"),
                     f"android_resource_apk={os.path.join(OUT, 'resources.ap_')}\n"
                     f"android_merged_manifest={os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')}\n"
                     f"android_merged_assets={os.path.join(ROOT, 'src', 'main', 'assets')}\n"
                     "android_custom_package=com.garderen.labs\n")
    certificate()


if __name__ == "__main__":
    main()
