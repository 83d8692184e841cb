package com.pelvara.oa.mail.activity.multipicker;

public class ChoosePhotosActivityIntentWrapper {
}
