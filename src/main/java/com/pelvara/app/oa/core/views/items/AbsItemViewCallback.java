/*
 * Empty package-private interface that AbsItemView implements; it declares no methods.
 */
package com.pelvara.app.oa.core.views.items;

interface AbsItemViewCallback {
}
