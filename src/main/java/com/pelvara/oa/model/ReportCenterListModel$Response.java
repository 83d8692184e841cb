/*
 * Response object bound to the ReportCenterListModel that created it, carrying nothing beyond
 * ModelResponse and that owner.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.sdk.model.ModelResponse;

public class ReportCenterListModel$Response
  extends ModelResponse
{
  final ReportCenterListModel owner;
  
  public ReportCenterListModel$Response(ReportCenterListModel model)
  {
    super();
    this.owner = model;
  }
}
