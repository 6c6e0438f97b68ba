/*
 * Reads POS context files and applies a zipped POS update, doing all file access through the given
 * executor. loadPosConfigs lists a folder, parses each .xml file and takes the tenant, business
 * unit and saloon numbers from its Parameter elements, giving one PosConfig per file. execute
 * reads update.pos from under the catalina.base property, unpacks each file entry into memory and
 * writes it beneath path/pos. It refuses any entry whose normalized path leaves that folder.
 */
package net.taldatec.rc.executor.tg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import net.taldatec.rc.executor.IRcExecutor;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * timeglobe POS の更新とPOS設定の読込.
 */
public class RcExecutorTgPosUpdater {

    /**
     * POS設定 (Tomcat コンテキストファイル).
     */
    public static class PosConfig {

        /**
         * Chosen from the file name alone, never from the file's content.
         */
        public enum ConfigType {
            POS_SATELLITE_SERVICE, POS_SATELLITE_ADMIN_SERVICE
        }

        private ConfigType configType;
        /**
         * The three numbers stay null when the file has no Parameter of that name.
         */
        private Integer tenantNo;
        private Integer businessunitNo;
        private Integer saloonNo;
        private String fileName;

        public ConfigType getConfigType() {
            return configType;
        }

        public Integer getTenantNo() {
            return tenantNo;
        }

        public Integer getBusinessunitNo() {
            return businessunitNo;
        }

        public Integer getSaloonNo() {
            return saloonNo;
        }

        public String getFileName() {
            return fileName;
        }
    }

    /**
     * @param dir possat-8080/conf/Catalina/localhost
     * @return フォルダ内の *.xml コンテキストファイルごとのPOS設定
     */
    public static Collection<PosConfig> loadPosConfigs(IRcExecutor executor, String dir) throws Exception {
        Collection<PosConfig> configs = new ArrayList<PosConfig>();
        for (String name : executor.listFiles(dir)) {
            if (!name.endsWith(".xml")) {
                continue;
            }
            PosConfig config = new PosConfig();
            // Stored as an absolute path, and that same path is the one later passed to readFile.
            config.fileName = new File(dir, name).getAbsolutePath();
            // Substring match on the whole name, so pos-admin.xml becomes
            // POS_SATELLITE_ADMIN_SERVICE and pos.xml becomes POS_SATELLITE_SERVICE.
            config.configType = name.contains("admin") ? PosConfig.ConfigType.POS_SATELLITE_ADMIN_SERVICE : PosConfig.ConfigType.POS_SATELLITE_SERVICE;
            // getElementsByTagName searches the whole document, so Parameter elements at any depth
            // count.
            NodeList parameters = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(executor.readFile(config.fileName))).getElementsByTagName("Parameter");
            for (int i = 0; i < parameters.getLength(); i++) {
                Element parameter = (Element) parameters.item(i);
                String value = parameter.getAttribute("value");
                if ("tenantNo".equals(parameter.getAttribute("name"))) {
                    // Integer.valueOf throws NumberFormatException for a non-numeric value, which
                    // aborts the whole load; a later Parameter with the same name overwrites an
                    // earlier one.
                    config.tenantNo = Integer.valueOf(value);
                } else if ("businessunitNo".equals(parameter.getAttribute("name"))) {
                    config.businessunitNo = Integer.valueOf(value);
                } else if ("saloonNo".equals(parameter.getAttribute("name"))) {
                    config.saloonNo = Integer.valueOf(value);
                }
            }
            configs.add(config);
        }
        return configs;
    }

    /**
     * ${catalina.base}/update/timeglobe/pos/update.pos (zip) の各エントリを path/pos に書き込む (path/pos の外を指すエントリは IOException).
     */
    public static void execute(IRcExecutor executor, String path) throws IOException {
        // File with a null parent resolves the child alone, so an unset catalina.base gives a path
        // relative to the working directory.
        File updateFile = new File(new File(System.getProperty("catalina.base"), "update/timeglobe/pos"), "update.pos");
        // The whole archive is read into memory through the executor before unpacking starts.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(executor.readFile(updateFile.getAbsolutePath())));
        Path pos = Paths.get(path, "pos").normalize();
        // Directory entries are counted too, so an archive holding only directories does not raise
        // the empty-update error.
        int count = 0;
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                count++;
                if (entry.isDirectory()) {
                    continue;
                }
                // The entry is buffered in full before its path is checked; read returns -1 at the
                // end of the current entry, not of the archive.
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = zip.read(buffer)) != -1) {
                    data.write(buffer, 0, n);
                }
                // Normalizing removes .. segments so the check compares real locations: with path
                // /opt/tg, entry a/../b.jar becomes /opt/tg/pos/b.jar and passes, while ../x.jar
                // becomes /opt/tg/x.jar and is rejected.
                Path target = pos.resolve(entry.getName()).normalize();
                // Path.startsWith compares whole name elements, so /opt/tg/pos2 does not count as
                // inside /opt/tg/pos; an absolute entry name resolves to itself and fails here.
                if (!target.startsWith(pos)) {
                    throw new IOException("update entry outside " + pos + ": " + entry.getName());
                }
                // Files written for earlier entries remain when a later entry is rejected or
                // fails.
                executor.writeFile(target.toString(), data.toByteArray());
            }
        } finally {
            // Closed in finally so the stream is released also when an entry is rejected.
            zip.close();
        }
        // An empty archive is reported only after the stream has been closed.
        if (count == 0) {
            throw new IOException("no update in " + updateFile.getAbsolutePath());
        }
    }

}
