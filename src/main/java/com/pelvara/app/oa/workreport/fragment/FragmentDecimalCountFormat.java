/*
 * Empty subclass of DecimalCountFormat that the base fragment's column background check tests for
 * with instanceof.
 */
package com.pelvara.app.oa.workreport.fragment;

import com.bin.david.form.data.format.count.DecimalCountFormat;

class FragmentDecimalCountFormat extends DecimalCountFormat {
}
