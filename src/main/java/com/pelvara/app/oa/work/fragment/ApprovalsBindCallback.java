/*
 * Relays the outcome of an approvals request to the fragment's bindApprovals: it passes the
 * response data on success and on a cached response, and null on error, so bindApprovals must
 * accept null. The fragment field must be assigned before any callback fires.
 */
package com.pelvara.app.oa.work.fragment;

import com.pelvara.app.oa.work.model.MyApprovalEntity;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

class ApprovalsBindCallback extends WbgResponseCallback<WbgResponse<MyApprovalEntity>> {
  WorkBaseFragment fragment;

  @Override
  public void onError(String code, String message) {
    fragment.bindApprovals(null);
  }

  @Override
  public void onSuccess(WbgResponse<MyApprovalEntity> response) {
    fragment.bindApprovals(response.data);
  }

  @Override
  public void onCacheSuccess(WbgResponse<MyApprovalEntity> response) {
    fragment.bindApprovals(response.data);
  }
}
