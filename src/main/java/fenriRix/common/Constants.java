package fenriRix.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Paths and settings. The settings are read once from fenriRix.properties on the classpath.
 */
public class Constants {

    private static Properties settings = new Properties();

    static {
        try (InputStream is = Constants.class.getResourceAsStream("/fenriRix.properties")) {
            settings.load(new InputStreamReader(is, "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().startsWith("win");
    }

    //词库目录，非Windows环境下即Optimization读取的目录
    public static String getDicPath() {
        return isWindows() ? System.getProperty("user.dir") + File.separator + "dic" : "/sdcard/fenriRix/dic";
    }

    //日志根目录，日志写在其下的logs目录中
    public static String getLogPath() {
        return isWindows() ? System.getProperty("user.dir") : "/sdcard/fenriRix";
    }

    /**
     * Returns the setting stored under key, or null when there is none.
     */
    public static String getSecretKey(String key) {
        return settings.getProperty(key);
    }
}
