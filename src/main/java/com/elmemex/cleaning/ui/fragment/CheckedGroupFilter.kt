/*
 * Keeps a section unless its group is explicitly unchecked.
 */
package com.elmemex.cleaning.ui.fragment

import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.TitleBean_Group

internal object CheckedGroupFilter : (SectionData<TitleBean_Group, GarbageBean>) -> Boolean {
    /**
     * A null groupData or a null isCheck gives true, so only isCheck == false rejects a section.
     */
    override fun invoke(section: SectionData<TitleBean_Group, GarbageBean>) =
        section.groupData?.isCheck != false
}
