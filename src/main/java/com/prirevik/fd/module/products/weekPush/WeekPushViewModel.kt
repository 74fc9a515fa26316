/*
 * Backs a weekly product push screen by asking a repository, built with viewModelScope, for
 * category data and product lists, then handing each result to LiveData for observers. Each
 * request posts the fetched value on success and null on error, so observers must treat null as a
 * failed load. cartClick only forwards a tapped item through cartClickLiveData.
 */
package com.prirevik.fd.module.products.weekPush

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.prirevik.fd.base.vm.BaseMvvmVm
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.TypeList
import com.prirevik.fd.bean.WeekPushGoodsBean

class WeekPushViewModel(application: Application) : BaseMvvmVm(application) {

  /**
   * These lateinit fields must be assigned before any read, or Kotlin throws
   * UninitializedPropertyAccessException.
   */
  lateinit var mOriginPage: String
  lateinit var mTopProduct: String
  lateinit var mFilter: String
  lateinit var mMid: String
  lateinit var mRouteSn: String
  lateinit var mTitle: String
  lateinit var mActivityType: String

  var after: MutableLiveData<String> = MutableLiveData("")
  var weekNum: MutableLiveData<String> = MutableLiveData("")
  var isShowTopBanner: MutableLiveData<Boolean> = MutableLiveData(false)


  val categoryLiveData by lazy { MutableLiveData<TypeList>() }

  /**
   * isShowTopBanner becomes true only when the result has a non-empty top banner list; a null
   * result or a missing banner sets it false.
   */
  fun getCategory(weekNum: String = "") {
    weekPushRepository.getCommonProductsCategory(this,
        plistType = "newRecommend",
        weekNum = weekNum,
        success = {
          categoryLiveData.postValue(it)
          isShowTopBanner.value = it?.topBanner?.banner?.isNotEmpty() == true
        }, error = {
      categoryLiveData.postValue(null)
    })
  }

  /**
   * 新品上市 tabChange 接口回调
   */
  val newArrivalsChangeLiveData by lazy { MutableLiveData<TypeList>() }
  /**
   * Sends the same request as getCategory, but posts to its own LiveData and leaves
   * isShowTopBanner unchanged.
   */
  fun getNewArrivalsTabChange(weekNum: String = "") {
    weekPushRepository.getCommonProductsCategory(this,
        plistType = "newRecommend",
        weekNum = weekNum,
        success = {
          newArrivalsChangeLiveData.postValue(it)
        }, error = {
      newArrivalsChangeLiveData.postValue(null)
    })
  }

  /**
   * Created on first request, with viewModelScope passed in.
   */
  private val weekPushRepository by lazy { WeekPushRepository(viewModelScope) }

  val goodsPlistLiveData by lazy { MutableLiveData<WeekPushGoodsBean>() }

  val cartClickLiveData by lazy { MutableLiveData<Goods>() }

  val personalRecommendationLiveData by lazy { MutableLiveData<List<Goods>>() }

  val itemDecoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {}

  /**
   * Each call posts either the fetched goods page or null to goodsPlistLiveData, so later calls
   * overwrite earlier results.
   */
  val getNewRecommendPlist: (routeSn: String, after: String, plistType: String, weekNum: String) -> Unit =
      { routeSn, after, plistType, weekNum ->
        weekPushRepository.getActivityPlist(this, routeSn, after, plistType, weekNum,
            { goodsPlistLiveData.postValue(it) },
            { goodsPlistLiveData.postValue(null) })
      }

  val cartClick: (bean: Goods) -> Unit = { bean ->
    cartClickLiveData.postValue(bean)
  }

  override fun loadData() {
  }

  override fun setup(lifecycle: Lifecycle) {

  }

}
