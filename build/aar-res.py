"""Rewrites an unpacked AAR's res/ into the forms Debian's aapt 1 reads:
<id name=..> becomes <item type="id" ..>, an attr named twice in one declare-styleable is kept once,
a framework attr keeps no format of its own,
and a layout's forward reference @id/x becomes @+id/x."""
import os, re, sys

res = sys.argv[1]
for folder, _, files in os.walk(res):
    for name in files:
        if not name.endswith(".xml"):
            continue
        path = os.path.join(folder, name)
        text = open(path, encoding="utf-8").read()
        new = text
        if os.path.basename(folder).startswith("values"):
            new = new.replace("<id name=", '<item type="id" name=')
            new = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', new)

            def dedupe(match):
                seen, out = set(), []
                for line in match.group(0).split("\n"):
                    attr = re.search(r'<attr name="([^"]+)"\s*/>', line)
                    if attr and attr.group(1) in seen:
                        continue
                    if attr:
                        seen.add(attr.group(1))
                    out.append(line)
                return "\n".join(out)

            new = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, new, flags=re.S)
        else:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(path, "w", encoding="utf-8").write(new)
