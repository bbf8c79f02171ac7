package com.zenbenor.ofsugarcane.data.bean

/** The banner list MainModel parses is the BannerData list MainVM and IMainView take. */
typealias Banner = BannerData
