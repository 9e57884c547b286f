// LocalHosts: points the names of the app's servers at this machine, for the JVM of the tests and of the start example
// (surefire's argLine passes the settings; no app code changes). It writes, in the folder given:
// - hosts: a hosts file for -Djdk.net.hosts.file that maps the names to a loopback address of this build (127.x.y.z,
//   drawn once, so that builds running side by side each have their own port 443; the local server listens there);
// - localhost.p12: a self-signed certificate for the names and its key, made with keytool: the local server's key
//   store, and the JVM's trust store (-Djavax.net.ssl.trustStore, password below).
// Usage: java tools/LocalHosts.java <folder>
import java.nio.file.*;
import java.util.*;

public class LocalHosts {
    static final List<String> NAMES = List.of("store.example", "store-beta.example", "store-preprod.example", "delivery.example");
    static final String PASSWORD = "localhost";

    public static void main(String[] args) throws Exception {
        Path dir = Files.createDirectories(Path.of(args[0]));
        Path hosts = dir.resolve("hosts");
        if (!Files.exists(hosts)) {
            Random random = new Random();
            String address = "127." + (1 + random.nextInt(254)) + "." + random.nextInt(256) + "." + (1 + random.nextInt(254));
            Files.writeString(hosts, "127.0.0.1 localhost\n" + address + " " + String.join(" ", NAMES) + "\n");
        }
        Path store = dir.resolve("localhost.p12");
        if (!Files.exists(store)) {
            String san = "SAN=dns:" + String.join(",dns:", NAMES);
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "localserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + NAMES.get(0), "-ext", san, "-storetype", "PKCS12", "-keystore", store.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                System.err.println("LocalHosts: keytool failed");
                System.exit(1);
            }
        }
    }
}
