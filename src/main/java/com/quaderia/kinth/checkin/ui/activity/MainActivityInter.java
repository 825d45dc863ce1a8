/*
 * Empty interface: it declares no methods, so implementing it adds no behaviour.
 */
package com.quaderia.kinth.checkin.ui.activity;

public interface MainActivityInter {
}
