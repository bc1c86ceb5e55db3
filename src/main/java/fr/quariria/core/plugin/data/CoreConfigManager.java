/*
 * Manages the single core-config.yml file; new data gets language "en", and setData derives every
 * entry's locale before storing the map, so locale follows language after each load.
 */
package fr.quariria.core.plugin.data;

import java.util.Locale;
import java.util.Map;

public class CoreConfigManager extends AbstractManager<CoreConfigData, Integer> {
    public CoreConfigManager() {
        super("core-config.yml", false, () -> new CoreConfigData().setLanguage("en"));
    }

    @Override
    public AbstractManager<CoreConfigData, Integer> setData(Map<Integer, CoreConfigData> data) {
        data.forEach((id, coreConfigData) -> coreConfigData.setLocale(Locale.of(coreConfigData.getLanguage())));
        return super.setData(data);
    }

    @Override
    public Class<CoreConfigData> getChildClass() {
        return CoreConfigData.class;
    }
}
