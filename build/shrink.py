#!/usr/bin/env python3
"""Finds which files of src/main/java compile with what is there now, and rewrites build/excluded.txt.
Usage: python3 build/shrink.py [CHECKOUT] [--from-excluded]   (default: current directory)
Run `mvn -q generate-sources` first (makes the R classes and unpacks the AARs).
--from-excluded starts from the files build/excluded.txt leaves in, instead of from all files.
Starts from all files (so the list can only shrink to what compiles), compiles Kotlin (with the Java
sources visible) then javac, drops every file with an error, and repeats until both pass.
Logs: <worktree>/target/shrink/klog1.txt (Kotlin over all files) and jlog1.txt (first javac run),
klog.txt and jlog.txt (the last runs)."""
import subprocess, re, os, sys, time
args=[a for a in sys.argv[1:] if not a.startswith('--')]
ROOT=os.path.abspath(args[0] if args else '.')
SRC=ROOT+'/src/main/java'
T=ROOT+'/target/shrink'
os.makedirs(T,exist_ok=True)
def classpath():
    # the project's compile classpath without the AAR files, plus the AARs' classes (not target/classes,
    # which also holds the project's own compiled classes)
    if not os.path.exists(T+'/cp.txt'):
        subprocess.run(['mvn','-B','-q','dependency:build-classpath','-Dmdep.outputFile='+T+'/cp.txt','-Dmdep.includeScope=compile'],cwd=ROOT,check=True)
        subprocess.run('rm -rf aarclasses; mkdir aarclasses; for j in ../aars/*/classes.jar ../aars/*/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d aarclasses; done',shell=True,cwd=T)
    return ':'.join([p for p in open(T+'/cp.txt').read().strip().split(':') if not p.endswith('.aar')]+[T+'/aarclasses'])
def compiler_classpath():
    if not os.path.exists(T+'/kcp.txt'):
        open(T+'/kc-pom.xml','w').write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>shrink</groupId><artifactId>kc</artifactId><version>1</version><dependencies><dependency><groupId>org.jetbrains.kotlin</groupId><artifactId>kotlin-compiler-embeddable</artifactId><version>2.1.0</version></dependency></dependencies></project>')
        subprocess.run(['mvn','-B','-q','-f',T+'/kc-pom.xml','dependency:build-classpath','-Dmdep.outputFile='+T+'/kcp.txt'],cwd=ROOT,check=True)
    return open(T+'/kcp.txt').read().strip()
CP=classpath()
KCP=compiler_classpath()
extra_roots=[ROOT+'/stubs', ROOT+'/target/generated-sources/r']
def walk(r):
    out=[]
    for d,_,fs in os.walk(r):
        for f in fs:
            if f.endswith('.java') or f.endswith('.kt'): out.append(os.path.join(d,f))
    return sorted(out)
allf=[os.path.relpath(f,SRC) for f in walk(SRC)]
files=list(allf)
if '--from-excluded' in sys.argv:
    prev=set(l.strip() for l in open(ROOT+'/build/excluded.txt') if l.strip())
    files=[f for f in allf if f not in prev]
it=0
first_j=True
subprocess.run(f'rm -f {T}/jlog1.txt',shell=True)
while True:
    it+=1
    ex=[e for r in extra_roots for e in walk(r)]
    kt=[SRC+'/'+f for f in files if f.endswith('.kt')]+[e for e in ex if e.endswith('.kt')]
    jv=[SRC+'/'+f for f in files if f.endswith('.java')]+[e for e in ex if e.endswith('.java')]
    subprocess.run(f'rm -rf {T}/kout {T}/jout; mkdir -p {T}/kout {T}/jout',shell=True)
    bad=set()
    if kt:
        open(T+'/kargs','w').write('\n'.join(['-d',T+'/kout','-cp',CP,'-no-stdlib','-no-reflect','-jvm-target','17','-nowarn','-Xnullability-annotations=@android.annotation:ignore']+kt+jv))
        t=time.time()
        r=subprocess.run(['java','-Xmx4g','-cp',KCP,'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler','@'+T+'/kargs'],capture_output=True,text=True,cwd=ROOT)
        log=r.stdout+r.stderr
        open(T+'/klog.txt','w').write(log)
        if it==1: open(T+'/klog1.txt','w').write(log)
        for m in re.finditer(r'^(?:e: file://)?(\S+?\.(?:kt|java)):\d+:\d+:? error',log,re.M):
            bad.add(os.path.abspath(os.path.join(ROOT,m.group(1))))
        print(f'iter {it} kotlin rc={r.returncode} {time.time()-t:.0f}s files with errors={len(bad)}',flush=True)
        if r.returncode!=0 and not bad:
            m=re.search(r'While analysing (\S+?\.kt):',log)
            if m:
                bad.add(os.path.abspath(os.path.join(ROOT,m.group(1)))); print('kotlin crash on',m.group(1),flush=True)
            else:
                print(log[-3000:]); sys.exit(1)
    if not bad:
        open(T+'/jargs','w').write('\n'.join(['-d',T+'/jout','-cp',CP+':'+T+'/kout','-Xmaxerrs','100000','-nowarn','-proc:none','-encoding','UTF-8']+jv))
        t=time.time()
        r=subprocess.run(['javac','-J-Xmx4g','@'+T+'/jargs'],capture_output=True,text=True,cwd=ROOT)
        log=r.stdout+r.stderr
        open(T+'/jlog.txt','w').write(log)
        if not os.path.exists(T+'/jlog1.txt') or it==1 or first_j: open(T+'/jlog1.txt','w').write(log)
        first_j=False
        for m in re.finditer(r'^(/\S+?\.java):\d+: error',log,re.M):
            bad.add(m.group(1))
        print(f'iter {it} javac rc={r.returncode} {time.time()-t:.0f}s files with errors={len(bad)}',flush=True)
        if r.returncode!=0 and not bad:
            print(log[-3000:]); sys.exit(1)
    if not bad: break
    outside=[b for b in bad if not b.startswith(SRC+'/')]
    if outside:
        print('ERRORS OUTSIDE src/main/java (fix these first; see logs):', outside[:20]); sys.exit(1)
    badrel=set(os.path.relpath(b,SRC) for b in bad)
    files=[f for f in files if f not in badrel]
keep=set(files)
open(ROOT+'/build/excluded.txt','w').write(''.join(f+'\n' for f in allf if f not in keep))
print('compiles:',len(files),'excluded:',len(allf)-len(files))
