package com.alsadex.library.widgets.tilemap;

import android.graphics.Bitmap;
import android.view.View;

public class TileMatrix {

	private Tile[][] _tileMatrix = null;
	private int _width = 0;
	private int _height = 0;
	private int _maxX = 0;
	private int _maxY = 0;
	private int _zoomLevel = 0;
	private float mZoomLevel = 0;
	
	private float _zoomValue = 0;
	
	/**
	 * Constructeur du TILEMATRIX
	 * @param maxX
	 * @param maxY
	 * @param zoom
	 */
	public TileMatrix(int maxX, int maxY, int zoom){
		_maxX = maxX;
		_maxY = maxY;
		// Each tile is 256 pixels square, so the default size is the tile count times 256; for
		// example 3 tiles across gives 768.
		_width = _maxX*256;
		_height = _maxY*256;
		
		// The array is indexed [x][y], column first, and every cell stays null until add() fills
		// it.
		_tileMatrix = new Tile[_maxX][_maxY];
		
		setZoomLevel(zoom);
		// This repeats the value setZoomLevel already set; the integer level is in thousandths, so
		// 500 gives 0.5f.
		mZoomLevel = (float)_zoomLevel/1000.0f;
	}
	/**
	 * Permet d'obtenir la matrice des TILES
	 * @return
	 */
	public Tile[][] getTileMatrix() {
		return _tileMatrix;
	}
	/**
	 * Permet de donner la matrice des tiles
	 * @param tileMatrix
	 */
	public void setTileMatrix(Tile[][] tileMatrix) {
		_tileMatrix = tileMatrix;
	}
	
	/**
	 * Permet d'obtenir la largeur par defaut
	 * @return
	 */
	public int getWidth() {
		return _width;
	}
	/**
	 * Permet de definir la largeur par defaut
	 * @param width
	 */
	public void setWidth(int width) {
		_width = width;
	}
	
	/**
	 * Permet d'obtenir la hauteur par defaut
	 * @return
	 */
	public int getHeight() {
		return _height;
	}
	
	/**
	 * Permet de definir la hauteur par defaut
	 * @param height
	 */
	public void setHeight(int height) {
		_height = height;
	}
	
	/**
	 * Permet de definir le niveau de zoom
	 * @param zoom
	 */
	public void setZoomLevel(int zoom){
		_zoomLevel = zoom;
		mZoomLevel = (float)_zoomLevel/1000.0f;
	}
	/**
	 * Permet de retrouver le niveau de zoom
	 * @return
	 */
	public int getZoomLevel(){
		return _zoomLevel;
	}
	/**
	 * Permet d'obtenir le niveau de zoom entier en decimal
	 * @return
	 */
	public float getZoomLevelF(){
		return mZoomLevel;
	}
	/**
	 * Permet de recuperer le maximum en X
	 * @return
	 */
	public int getMaxX(){
		return _maxX;
	}
	/**
	 * Permet de definir le maximum en X
	 * @param maxX
	 */
	public void setMaxX(int maxX){
		_maxX = maxX;
	}
	/**
	 * Permet de determiner le maximum en Y
	 * @return
	 */
	public int getMaxY(){
		return _maxY;
	}
	/**
	 * Permet d'enregistrer le maximum en Y
	 * @param maxY
	 */
	public void setMaxY(int maxY){
		_maxY = maxY;
	}
	
	/**
	 * Permet d'ajouter une TILE dans une matrice
	 */
	public void add(int x, int y, Tile tile){
		// Throws ArrayIndexOutOfBoundsException when x is not below maxX or y is not below maxY.
		_tileMatrix[x][y] = tile;
	}
	
	/**
	 * Returns null when x or y falls outside the matrix, so callers can probe near the edges; an
	 * empty cell still throws NullPointerException.
	 */
	public Bitmap getImage(int x, int y, View vue){
		Bitmap bit = null;
		
		try{
			bit = _tileMatrix[x][y].getImage(vue);
		}catch (ArrayIndexOutOfBoundsException e){
			bit = null;
		}
		
		return bit;
	}

	/**
	 * Permet de definir le zoom de la matrice
	 * @param zoomValue
	 */
	public void setZoomValue(float zoomValue) {
		_zoomValue = zoomValue;
	}
	/**
	 * Permet d'obtenir la valeur de zoom de la matrice
	 * @return
	 */
	public float getZoomValue(){
		return _zoomValue;
	}
	
	public void clear(int x, int y) {
		
		_tileMatrix[x][y].clear();
	}
	
	public void clearAll(){
		
		for (int i = 0; i < _tileMatrix.length; i++) {
			for (int j = 0; j < _tileMatrix[i].length; j++) {
				// Every cell must have been filled through add(), otherwise a NullPointerException
				// is thrown.
				_tileMatrix[i][j].clear();
			}
		}
	}
// Fin de la classe TILEMATRIX	
}
