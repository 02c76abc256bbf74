// Stand-in for the Bukkit API (no server can be had here): what plugin.yml declares.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final List<String> authors = new ArrayList<>();
    private final Map<String, Map<?, ?>> commands = new LinkedHashMap<>();

    /** Reads plugin.yml: name, version, main, authors and commands (each with aliases and usage). */
    public PluginDescriptionFile(InputStream stream) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        Map<?, ?> map = (Map<?, ?>) loaded;
        // A missing name, version or main becomes the text "null" here, where Bukkit throws
        // InvalidDescriptionException.
        name = String.valueOf(map.get("name"));
        version = String.valueOf(map.get("version"));
        main = String.valueOf(map.get("main"));
        // A single author key is ignored here, where Bukkit also adds it to the authors.
        if (map.get("authors") instanceof List<?> list) {
            list.forEach(author -> authors.add(String.valueOf(author)));
        }
        if (map.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((command, spec) -> commands.put(String.valueOf(command),
                    spec instanceof Map<?, ?> specMap ? specMap : Collections.emptyMap()));
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return Collections.unmodifiableList(authors);
    }

    /** "Name vVersion". */
    public String getFullName() {
        return name + " v" + version;
    }

    public Map<String, Map<?, ?>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }
}
