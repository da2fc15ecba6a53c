/*
 * Marker item for a loading row; as a plain class, it equals only itself.
 */
package me.obvalor.core

class LoadingModel : GPBaseModel()
