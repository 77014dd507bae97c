/*
 * Holds one history record as a plain bean with a public getter and setter per field and the
 * implicit no-argument constructor, so a reflective mapper can fill it key by key. The Trip
 * constructor that takes a HistoryModel reads name, dir, time and app from it; the other fields
 * are reached only through their own accessors.
 */
package com.ixvidex.driver.models;

public class HistoryModel {

  /**
   * Trip(HistoryModel) compares this value with 1 to decide whether the trip it builds gets a uid.
   */
  private int app;
  private String dir;
  private int femaleDriver;
  private String filtros;
  private String key;
  private String name;
  private String precio;
  private String precio_pactado;
  private int status;
  /**
   * Kept as a long; Trip(HistoryModel) copies it unchanged into creado.
   */
  private long time;
  private String uid;

  public int getApp() {
    return this.app;
  }

  public String getDir() {
    return this.dir;
  }

  public int getFemaleDriver() {
    return this.femaleDriver;
  }

  public String getFiltros() {
    return this.filtros;
  }

  public String getKey() {
    return this.key;
  }

  public String getName() {
    return this.name;
  }

  public String getPrecio() {
    return this.precio;
  }

  public String getPrecio_pactado() {
    return this.precio_pactado;
  }

  public int getStatus() {
    return this.status;
  }

  public long getTime() {
    return this.time;
  }

  public String getUid() {
    return this.uid;
  }

  public void setApp(int app) {
    this.app = app;
  }

  public void setDir(String dir) {
    this.dir = dir;
  }

  public void setFemaleDriver(int femaleDriver) {
    this.femaleDriver = femaleDriver;
  }

  public void setFiltros(String filtros) {
    this.filtros = filtros;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPrecio(String precio) {
    this.precio = precio;
  }

  public void setPrecio_pactado(String precio_pactado) {
    this.precio_pactado = precio_pactado;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }
}
