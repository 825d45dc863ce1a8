package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class b extends HttpClient.ProtoResultCallback {
   final a a_3;

   b(a outer) {
      this.a_3 = outer;
   }

   @Override
   public void onFailed(HttpClient.HttpStateError error) {
      if(error == HttpClient.HttpStateError.NETWORK_ERROR) {
         a.access$3200(this.a_3, -3);
      } else {
         a.access$3200(this.a_3, 1);
      }
   }

   @Override
   public void onSuccess(String result) {
      this.a_3.g = result;
      if(this.a_3.a()) {
         this.a_3.f(result);
      } else {
         this.a_3.f.post(new c(this, result));
      }
   }
}
