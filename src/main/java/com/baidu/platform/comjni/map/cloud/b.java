/*
 * Turns the outcome of an HTTP request into calls on its owner a. A failure reports code -3 for
 * NETWORK_ERROR and 1 otherwise. A success stores the text in owner.g and hands it to owner.f,
 * either directly or through a posted c, depending on owner.a().
 */
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class b extends HttpClient.ProtoResultCallback {
   final a owner;

   b(a owner) {
      this.owner = owner;
   }

   @Override
   public void onFailed(HttpClient.HttpStateError error) {
      if(error == HttpClient.HttpStateError.NETWORK_ERROR) {
         a.reportError(this.owner, -3);
      } else {
         a.reportError(this.owner, 1);
      }
   }

   @Override
   public void onSuccess(String result) {
      this.owner.g = result;
      if(this.owner.a()) {
         this.owner.f(result);
      } else {
         this.owner.f.post(new c(this, result));
      }
   }
}
