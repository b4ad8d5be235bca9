#!/usr/bin/env python3
"""Dev helper: walk the POMs of the app's libraries and print their runtime closure.

Usage: python3 build/closure.py [--pom] [G:A:V ...] [--pin G:A=V ...]
  no G:A:V: the app's libraries (ROOTS below, with PINS); --pom prints <dependency> lines (each with
  a wildcard exclusion) instead of 'G:A:V type'. The pom's list is `--pom` output less the Kotlin
  artifacts named in its comment; lines marked NOT-SERVED need a pin to a served version.
Google's POMs name AAR dependencies without <type>aar</type>, so the pom.xml declares the
whole closure itself; this prints it (highest version wins), one 'G:A:V type' per line.
POMs are fetched with `mvn dependency:get ...:pom -Dtransitive=false` into ~/.m2.
"""
import os, re, subprocess, sys, xml.etree.ElementTree as ET

ROOTS = """
androidx.appcompat:appcompat:1.3.1
androidx.coordinatorlayout:coordinatorlayout:1.1.0
androidx.constraintlayout:constraintlayout:1.1.3
androidx.recyclerview:recyclerview:1.1.0
com.google.android.material:material:1.2.1
androidx.preference:preference:1.1.1
androidx.work:work-runtime:2.7.1
androidx.webkit:webkit:1.4.0
androidx.browser:browser:1.3.0
androidx.multidex:multidex:2.0.1
com.google.android.gms:play-services-base:18.0.1
com.google.android.gms:play-services-tasks:18.0.1
com.google.android.gms:play-services-location:21.0.1
com.google.android.gms:play-services-ads-identifier:18.0.1
com.google.firebase:firebase-messaging:22.0.0
com.google.firebase:firebase-common:20.0.0
com.jakewharton.timber:timber:4.7.1
io.reactivex.rxjava2:rxjava:2.2.21
io.reactivex.rxjava2:rxandroid:2.1.1
com.squareup.retrofit2:retrofit:2.9.0
com.squareup.retrofit2:converter-gson:2.9.0
com.squareup.retrofit2:converter-scalars:2.9.0
com.squareup.retrofit2:adapter-rxjava2:2.9.0
com.squareup.okhttp3:okhttp:4.9.3
com.google.code.gson:gson:2.8.9
org.greenrobot:eventbus:3.3.1
me.leolin:ShortcutBadger:1.1.22
com.chibatching.kotpref:kotpref:2.13.1
com.squareup.picasso:picasso:2.71828
com.github.pwittchen:reactivenetwork-rx2:3.0.8
org.jetbrains.kotlin:kotlin-stdlib:2.1.21
org.jetbrains.kotlin:kotlin-parcelize-runtime:2.1.21
org.jetbrains.kotlinx:kotlinx-serialization-core-jvm:1.8.1
org.jetbrains.kotlinx:kotlinx-serialization-json-jvm:1.8.1
androidx.lifecycle:lifecycle-common-java8:2.3.1
""".split()
# Picasso 2.71828 asks for com.android.support 27.1.0, which is not served
PINS = ["com.android.support:exifinterface=28.0.0", "com.android.support:support-annotations=28.0.0"]

REPO = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"

def path(g, a, v, ext):
    return f"{REPO}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{ext}"

def fetch(g, a, v, ext="pom"):
    p = path(g, a, v, ext)
    if not os.path.exists(p):
        subprocess.run(["mvn", "-q", "-B", "dependency:get", f"-Dartifact={g}:{a}:{v}:{ext}",
                        "-Dtransitive=false"], stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    return p if os.path.exists(p) else None

def txt(e, tag):
    x = e.find(NS + tag) if e is not None else None
    return x.text.strip() if x is not None and x.text else None

_poms = {}
def pom(g, a, v):
    """-> (packaging, [(g, a, v, scope, optional)], props, managed)"""
    key = (g, a, v)
    if key in _poms:
        return _poms[key]
    p = fetch(g, a, v)
    if p is None:
        _poms[key] = ("NOT-SERVED", [], {}, {})
        return _poms[key]
    root = ET.parse(p).getroot()
    props, managed = {}, {}
    par = root.find(NS + "parent")
    if par is not None:
        _, _, pprops, pman = pom(txt(par, "groupId"), txt(par, "artifactId"), txt(par, "version"))
        props.update(pprops); managed.update(pman)
    props.update({"project.version": v, "project.groupId": g, "version": v, "pom.version": v})
    for e in (root.find(NS + "properties") or []):
        props[e.tag.replace(NS, "")] = (e.text or "").strip()
    sub = lambda s: re.sub(r"\$\{([^}]+)\}", lambda m: sub(props.get(m.group(1), m.group(0))), s) if s else s
    dm = root.find(f"{NS}dependencyManagement/{NS}dependencies")
    for d in (dm if dm is not None else []):
        if txt(d, "scope") == "import":   # a BOM
            managed.update(pom(sub(txt(d, "groupId")), sub(txt(d, "artifactId")), sub(txt(d, "version")))[3])
        else:
            managed[(sub(txt(d, "groupId")), sub(txt(d, "artifactId")))] = sub(txt(d, "version"))
    deps = []
    ds = root.find(f"{NS}dependencies")
    for d in (ds if ds is not None else []):
        dg, da = sub(txt(d, "groupId")), sub(txt(d, "artifactId"))
        dv = sub(txt(d, "version")) or managed.get((dg, da))
        m = re.match(r"^[\[(]([^,\])]*)", dv or "")   # ranges: take the lower bound
        if m: dv = m.group(1)
        deps.append((dg, da, dv, txt(d, "scope") or "compile", txt(d, "optional") == "true"))
    res = (txt(root, "packaging") or "jar", deps, props, managed)
    _poms[key] = res
    return res

def vkey(v):
    return [(0, int(x)) if x.isdigit() else (-1, x) for x in re.split(r"[.-]", v)]

X = "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
POM = False

def main(argv):
    global POM
    if argv and argv[0] == "--pom":
        POM = True; argv = argv[1:]
    pins = {}
    if not [a for a in argv if ":" in a]:
        argv = argv + ROOTS + ["--pin"] + PINS
    if "--pin" in argv:
        i = argv.index("--pin"); pins = dict(x.split("=") for x in argv[i + 1:]); argv = argv[:i]
    roots = [tuple(x.split(":")) for x in argv]
    best = {}
    for g, a, v in roots:
        best[(g, a)] = v
    while True:
        before = dict(best)
        seen, queue, edges = set(), [(g, a) for g, a, _ in roots], {}
        while queue:
            ga = queue.pop()
            if ga in seen: continue
            seen.add(ga)
            v = pins.get(":".join(ga), best[ga])
            for dg, da, dv, scope, opt in pom(*ga, v)[1]:
                if opt or scope not in ("compile", "runtime"): continue
                edges.setdefault((dg, da), set()).add(dv)
                cur = best.get((dg, da))
                if cur is None or vkey(dv) > vkey(cur): best[(dg, da)] = dv
                queue.append((dg, da))
        # stable when every chosen version is reached through the graph it defines
        if best == before and all(ga in seen for ga in best): break
        best = {ga: v for ga, v in best.items() if ga in seen}
    for ga in sorted(seen):
        v = pins.get(":".join(ga), best[ga])
        pk = pom(*ga, v)[0]
        if pk not in ("aar", "jar", "bundle", "NOT-SERVED"):
            pk = "aar" if fetch(*ga, v, "aar") else "jar"
        if pk == "bundle": pk = "jar"
        wanted = sorted(edges.get(ga, {v}), key=vkey)
        note = "" if wanted == [v] else "   # asked: " + ", ".join(wanted)
        if POM:
            t = "<type>aar</type>" if pk == "aar" else ""
            print(f"    <dependency><groupId>{ga[0]}</groupId><artifactId>{ga[1]}</artifactId><version>{v}</version>{t}{X}</dependency>")
        else:
            print(f"{ga[0]}:{ga[1]}:{v} {pk}{note}")

if __name__ == "__main__":
    main(sys.argv[1:])
