/*
 * Plain data holder for a product's identifiers, title, sale date, purchase count, DRM flag and
 * cover map.
 */
package com.talrenix.model

class Product {

    //Meta
    var sourceId : String? = null
    var id : String? = null
    var isbn : String? = null
    var title : String = ""
    var saleDate : String? = null
    var countPurchased : Int = 0
    var isDRM : Boolean? = null
    var covers : Map<String, String>? = null
}
