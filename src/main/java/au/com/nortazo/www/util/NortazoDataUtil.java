package au.com.nortazo.www.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide cache of the latest data points the cloud reported, per mesh node id. Values may
 * hold nulls, so plain maps are used.
 */
public class NortazoDataUtil {

    private static final NortazoDataUtil mInstance = new NortazoDataUtil();

    public static NortazoDataUtil getInstance() {
        return mInstance;
    }

    /** Last data-point map per node id. */
    public Map<String, Map> mapAllResult = new LinkedHashMap<>();
    /** Every data-point report per node id, the latest one kept. */
    public Map<String, Map> allDpResult = new LinkedHashMap<>();
}
