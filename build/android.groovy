// The Android build steps that Maven has no plugin for, run by gmavenplus at generate-sources:
// AAR classes onto the class path, BuildConfig, the data-binding layout pass, aapt (R and
// resources.ap_) and Robolectric's test_config.properties. Settings come from pom.xml.
import android.databinding.tool.BaseDataBinder
import android.databinding.tool.DataBindingBuilder
import android.databinding.tool.LayoutXmlProcessor
import android.databinding.tool.store.LayoutInfoInput
import java.util.zip.ZipFile

final String PKG = 'com.prirevik.fd'
File base = project.basedir
File out = new File(androidBuild)
File classes = new File(project.build.outputDirectory)
File src = new File(out, 'src')
[src, new File(out, 'res'), new File(out, 'databinding')].each { it.deleteDir(); it.mkdirs() }

// 1. AARs (Robolectric's test ones too): dependents first (the POM's order), then the ones only tests bring.
def aarArtifacts = project.artifacts.findAll { it.type == 'aar' }
List<File> aars = project.dependencies.findAll { it.type == 'aar' }
        .collect { d -> aarArtifacts.find { it.groupId == d.groupId && it.artifactId == d.artifactId }.file }
aars += (aarArtifacts*.file - aars).sort()
List<File> resDirs = []
List<String> extraPackages = []
aars.each { File aar ->
    new ZipFile(aar).withCloseable { zip ->
        zip.entries().each { e ->
            if (e.directory) return
            if (e.name == 'classes.jar' || (e.name.startsWith('libs/') && e.name.endsWith('.jar'))) {
                unpackJar(zip.getInputStream(e), classes)
            } else if (e.name.startsWith('res/')) {
                File f = new File(out, "res/${aar.name}/${e.name}")
                f.parentFile.mkdirs()
                if (e.name.endsWith('.xml')) f.text = patchRes(e.name, zip.getInputStream(e).getText('UTF-8'))
                else f.bytes = zip.getInputStream(e).bytes
            } else if (e.name.startsWith('data-binding/')) {
                File f = new File(out, "databinding/deps/${e.name.substring(13)}")
                f.parentFile.mkdirs()
                f.bytes = zip.getInputStream(e).bytes
            }
        }
        def manifest = zip.getEntry('AndroidManifest.xml')
        def rTxt = zip.getEntry('R.txt')
        if (rTxt != null && zip.getInputStream(rTxt).text.trim()) {
            extraPackages << (zip.getInputStream(manifest).getText('UTF-8') =~ /package="([^"]+)"/)[0][1]
        }
    }
    File res = new File(out, "res/${aar.name}/res")
    if (res.isDirectory()) resDirs << res
}

// 2. BuildConfig of the appdiff module: the app code this build is for.
File buildConfig = new File(src, 'com/prirevik/appdiff/BuildConfig.java')
buildConfig.parentFile.mkdirs()
buildConfig.text = """package com.prirevik.appdiff;

public final class BuildConfig {
    public static final String APP = "${app}";
}
"""

// 3. Data binding: layout info for the annotation processor, layouts stripped for aapt, *Binding classes.
File appRes = new File(base, 'src/main/res')
File dbRes = new File(out, 'res/app')
File infoDir = new File(out, 'databinding/layout-info')
['layout-info', 'artifact', 'log', 'v1'].each { new File(out, "databinding/$it").mkdirs() }
def processor = new LayoutXmlProcessor(PKG, new DataBindingBuilder.GradleFileWriter(infoDir.path),
        { File f -> f } as LayoutXmlProcessor.OriginalFileLookup, true)
processor.processResources(new LayoutXmlProcessor.ResourceInput(false, appRes, dbRes), false, true)
processor.writeLayoutInfoFiles(infoDir)
def layoutArgs = new LayoutInfoInput.Args([], [], infoDir, [], new File(out, 'databinding/artifact'),
        new File(out, 'databinding/log'), PKG, false, new File(out, 'databinding/v1'), true, false, true)
new BaseDataBinder(new LayoutInfoInput(layoutArgs), null).generateAll(new DataBindingBuilder.GradleFileWriter(src.path))

// 4. aapt: R for the app, the ad build's R (same resources) and each library that reads its own R.
File manifest = new File(base, 'src/main/AndroidManifest.xml')
File assets = new File(base, 'src/main/assets')
File apk = new File(out, 'resources.ap_')
List<String> cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest.path]
([dbRes] + resDirs).each { cmd += ['-S', it.path] }
if (assets.isDirectory()) cmd += ['-A', assets.path]
cmd += ['-I', frameworkRes, '--extra-packages', (extraPackages.unique() + 'com.prirevik.ad').join(':'),
        '-J', src.path, '-F', apk.path]
def aapt = cmd.execute()
def aaptOut = new StringBuilder()
aapt.waitForProcessOutput(aaptOut, aaptOut)
if (aapt.exitValue() != 0) throw new IllegalStateException("aapt failed:\n$aaptOut")

// 5. Where Robolectric finds the manifest, assets and resources.
File testConfig = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = """android_merged_manifest=${manifest.absolutePath}
android_merged_assets=${assets.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=$PKG
"""

static void unpackJar(InputStream input, File into) {
    def jar = new java.util.zip.ZipInputStream(input)
    for (def e = jar.nextEntry; e != null; e = jar.nextEntry) {
        if (e.directory || (e.name.startsWith('META-INF/') && !e.name.endsWith('.kotlin_module'))) continue
        File f = new File(into, e.name)
        f.parentFile.mkdirs()
        f.bytes = jar.readAllBytes()
    }
}

// aapt1 reads none of aapt2's shorthands that some AARs ship.
static String patchRes(String name, String text) {
    if (name.startsWith('res/values')) {
        text = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        text = text.replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1')
    } else {
        text = text.replaceAll(/"@id\//, '"@+id/')
    }
    return text
}
