#!/usr/bin/env python3
"""Pins every resource that src/main/res defines to the id that R.java gives it.

Writes src/main/res/values/ids.xml (the view ids the layouts name, declared as values) and
src/main/res/values/public.xml (one <public> line a resource), so that aapt, which does not
regenerate R.java, hands out exactly R.java's ids. Fails on a resource that R.java lacks.
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/js87311111/yyl/R.java")
GENERATED = ("public.xml", "ids.xml")
VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
               "attr": "attr", "string-array": "array", "integer-array": "array",
               "array": "array", "bool": "bool", "integer": "integer"}


def r_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def defined():
    found, view_ids = set(), set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, name)
            if kind != "values":
                found.add((kind, name.split(".")[0]))
                if name.endswith(".xml"):
                    view_ids.update(re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()))
                continue
            if name in GENERATED:
                continue
            for el in ET.parse(path).getroot():
                if el.tag == "item" and el.get("type"):
                    found.add((el.get("type"), el.get("name")))
                elif el.tag == "declare-styleable":
                    found.update(("attr", a.get("name")) for a in el if ":" not in a.get("name"))
                elif el.tag in VALUE_TYPES:
                    found.add((VALUE_TYPES[el.tag], el.get("name")))
    return found, view_ids


def main():
    ids = r_ids()
    found, view_ids = defined()
    found.update(("id", v) for v in view_ids)
    missing = sorted(f"{k}/{n}" for k, n in found if (k, n.replace(".", "_")) not in ids)
    if missing:
        sys.exit("pin_ids: not in R.java: " + ", ".join(missing))
    with open(os.path.join(RES, "values", "ids.xml"), "w", encoding="utf-8") as out:
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Made by tools/pin_ids.py -->\n<resources>\n")
        out.writelines(f"    <item type=\"id\" name=\"{v}\"/>\n" for v in sorted(view_ids))
        out.write("</resources>\n")
    with open(os.path.join(RES, "values", "public.xml"), "w", encoding="utf-8") as out:
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Made by tools/pin_ids.py -->\n<resources>\n")
        for kind, name in sorted(found):
            out.write(f"    <public type=\"{kind}\" name=\"{name}\" id=\"{ids[(kind, name.replace('.', '_'))]}\"/>\n")
        out.write("</resources>\n")


if __name__ == "__main__":
    main()
