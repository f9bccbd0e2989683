/*
 * Stand-in for installing the codec package on the Robolectric device: it registers
 * com.TorvoVio.ffmpegCodec.armV7n (versionCode 5) in the package manager and puts the engine
 * stand-in's libraries, built into the first java.library.path folder, at the
 * /data/data/<package>/lib/ paths where MainActivity and libMediaPlay load them.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.RuntimeEnvironment;

public final class CodecPackage {
	public static final String NAME = "com.TorvoVio.ffmpegCodec.armV7n";

	private CodecPackage() {
	}

	public static void install() throws IOException {
		PackageInfo info = new PackageInfo();
		info.packageName = NAME;
		info.versionCode = 5;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = NAME;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

		File built = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]);
		File lib = new File("/data/data/" + NAME + "/lib");
		lib.mkdirs();
		for (String name : new String[] {"libffmpeg_v7n.so", "libmp3lame.so", "libtheora.so"}) {
			Files.copy(new File(built, name).toPath(), new File(lib, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
