// Stand-in for the server API: values under dotted paths, over optional defaults, saved as YAML by snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class FileConfiguration {
    Map<String, Object> map = new LinkedHashMap<>();
    private FileConfiguration defaults;
    private boolean copyDefaults;

    public FileConfiguration options() { return this; }

    public FileConfiguration copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
        return this;
    }

    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }

    private Object get(String path) {
        Object value = map;
        for (String key : path.split("\\."))
            value = value instanceof Map<?, ?> m ? m.get(key) : null;
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public boolean contains(String path) { return get(path) != null; }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public long getLong(String path) { return get(path) instanceof Number n ? n.longValue() : 0; }

    /**
     * Setting null stores a null entry, which is then saved as a null value, whereas Bukkit
     * removes the path.
     */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> m = map;
        for (int i = 0; i < keys.length - 1; i++)
            m = (Map<String, Object>) m.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
        m.put(keys[keys.length - 1], value);
    }

    /** With copyDefaults, first fills in each default that the file lacks. */
    public void save(File file) throws IOException {
        if (copyDefaults && defaults != null)
            copy(defaults.map, map);
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = new FileWriter(file)) {
            new Yaml(options).dump(map, out);
        }
    }

    private static void copy(Map<String, Object> from, Map<String, Object> to) {
        from.forEach((k, v) -> {
            if (v instanceof Map) copy((Map<String, Object>) v, (Map<String, Object>) to.computeIfAbsent(k, x -> new LinkedHashMap<>()));
            else to.putIfAbsent(k, v);
        });
    }
}
