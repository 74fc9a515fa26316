// Stand-in for SmartRefreshLayout 1.x's header type (not served): the served kernel's RefreshHeader
// under the 1.x name.
package com.scwang.smartrefresh.layout.api

interface RefreshHeader : com.scwang.smart.refresh.layout.api.RefreshHeader
