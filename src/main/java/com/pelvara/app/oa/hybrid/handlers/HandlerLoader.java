/*
 * Builds the table that maps each bridge method name to the handler instance that serves it,
 * creating every handler for the given fragment. Related names share one instance registered under
 * each name, so any state that handler keeps, such as pending callbacks, flags or receivers, is
 * common to those names. Each call to load creates a new set of instances.
 */
package com.pelvara.app.oa.hybrid.handlers;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;

import java.util.HashMap;
import java.util.Map;

public final class HandlerLoader {

    /**
     * Each key is put once, so no entry overwrites another. The create and event keys repeat the
     * names that CreateScriptHandler and EventRegisterHandler switch on in handle, so a new name
     * here also needs a matching case there.
     */
    public static Map<String, BaseHandler> load(BaseHybridFragment fragment) {
        Map<String, BaseHandler> handlers = new HashMap<>();
        handlers.put("getUserInfo", new AccountHandler(fragment));
        handlers.put("showActionSheet", new ActionSheetHandler(fragment));
        handlers.put("chooseAlbumImages", new AlbumHandler(fragment));
        handlers.put("showModal", new AlertDialogHandler(fragment));
        // One instance is registered under three names, so all three reach the same object and its
        // fields.
        BaseHandler audioRecordHandler = new AudioRecordHandler(fragment);
        handlers.put("startRecord", audioRecordHandler);
        handlers.put("stopRecord", audioRecordHandler);
        handlers.put("cancelRecord", audioRecordHandler);
        handlers.put("takePhoto", new CameraHandler(fragment));
        handlers.put("getBarCodeScan", new CodeScanHandler(fragment));
        handlers.put("WVOperation", new CommonHandler(fragment));
        handlers.put("getCompass", new CompassHandler(fragment));
        handlers.put("contactSelect", new ContactSelectHandler(fragment));

        // All thirteen create names share one CreateScriptHandler. Its constructor registers it
        // with EventBus, so there is one registration and one pending createApprove callback
        // across these names.
        BaseHandler createScript = new CreateScriptHandler(fragment);
        handlers.put("createShare", createScript);
        handlers.put("createReport", createScript);
        handlers.put("createOutdoor", createScript);
        handlers.put("createTask", createScript);
        handlers.put("createAnnounce", createScript);
        handlers.put("createCrmCustomer", createScript);
        handlers.put("createCrmContact", createScript);
        handlers.put("createCrmOpportunity", createScript);
        handlers.put("createCrmContract", createScript);
        handlers.put("createCrmTodoApproval", createScript);
        handlers.put("createSchedule", createScript);
        handlers.put("createApprove", createScript);
        handlers.put("createProject", createScript);

        handlers.put("getDeviceInfo", new DeviceInfoHandler(fragment));
        handlers.put("downloadFile", new DownloadHandler(fragment));
        // Shared so that removeEventListener sees the receiver and flags that addEventListener
        // set.
        BaseHandler eventRegisterHandler = new EventRegisterHandler(fragment);
        handlers.put("addEventListener", eventRegisterHandler);
        handlers.put("removeEventListener", eventRegisterHandler);
        handlers.put("filePreview", new FilePreviewHandler(fragment));
        handlers.put("chatForward", new ForwardMsgHandler(fragment));
        handlers.put("getAccelerometer", new GSensorHandler(fragment));
        handlers.put("imagePreview", new ImgPreviewHandler(fragment));
        BaseHandler loadingHandler = new LoadingHandler(fragment);
        handlers.put("showLoading", loadingHandler);
        handlers.put("closeLoading", loadingHandler);
        handlers.put("getLocation", new LocationGetHandler(fragment));
        handlers.put("chooseLocation", new LocationSearchHandler(fragment));
        handlers.put("openLocation", new LocationShowHandler(fragment));
        handlers.put("getNetworkInfo", new NetworkHandler(fragment));
        handlers.put("pushNotification", new NotificationHandler(fragment));
        handlers.put("openURL", new OpenUrlHandler(fragment));
        handlers.put("makePhoneCall", new PhoneCallHandler(fragment));
        handlers.put("callSchema", new SchemaHandler(fragment));
        handlers.put("shareToWX", new ShareToWxHandler(fragment));
        handlers.put("sendShortMessage", new SMSHandler(fragment));
        handlers.put("showDatepicker", new TimePickerHandler(fragment));
        handlers.put("showToast", new ToastHandler(fragment));
        handlers.put("setNavigationBar", new ToolbarHandler(fragment));
        handlers.put("vibration", new VibratorHandler(fragment));

        BaseHandler voiceConverter = new VoiceConvertHandler(fragment);
        handlers.put("startIntelligence", voiceConverter);
        handlers.put("stopIntelligence", voiceConverter);
        handlers.put("cancelIntelligence", voiceConverter);

        handlers.put("pay", new WalletHandler(fragment));
        return handlers;
    }
}
