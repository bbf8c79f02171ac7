package com.zenbenor.ofsugarcane.model

import com.google.gson.reflect.TypeToken
import com.zenbenor.ofsugarcane.data.bean.BannerData

/**
 * Type token for GSON parsing of a banner list
 */
private class MainModelGetBannerDataOnNoMatchBannersType : TypeToken<List<BannerData>>()
