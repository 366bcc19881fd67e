package com.elmemex.cleaning.ui.fragment

import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.TitleBean_Group

internal object GroupItemsSelector :
    (SectionData<TitleBean_Group, GarbageBean>) -> List<GarbageBean> {
    /**
     * Maps a section to its itemData items. groupData and its check state are not consulted.
     */
    override fun invoke(section: SectionData<TitleBean_Group, GarbageBean>) = section.itemData
}
