// Stand-in for the server API: a configuration read from YAML; a missing file gives an empty one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader in = new FileReader(file)) {
            return loadConfiguration(in);
        } catch (IOException ex) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader in) {
        YamlConfiguration config = new YamlConfiguration();
        Map<String, Object> map = new Yaml().load(in);
        if (map != null) config.map = map;
        return config;
    }
}
