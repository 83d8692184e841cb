package com.pelvara.uicomp.widget.AttachmentView;

public class FileClickHandler {
}
