package com.bytedance.ttgame.module.gpm;

import android.content.Context;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.gpm.api.IGPMService;

/**
 * The GPM module's start, which the game calls once the SDK config is handed to SdkCoreData.
 */
public final class GPMModule {
    private GPMModule() {
    }

    /**
     * Starts the monitor behind the IGPMService that ModuleManager hands out, with the SDK config.
     */
    public static void start(Context context) {
        // The cast needs the registered IGPMService to be a GPMService. With none registered,
        // getService returns null and init fails.
        GPMService service = (GPMService) ModuleManager.INSTANCE.getService(IGPMService.class);
        // Reads the config through IMainInternalService, so SdkCoreData.setSdkConfig must come
        // first or init gets null.
        service.init(ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig(),
                context);
    }
}
