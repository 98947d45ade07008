package com.alsadex.library.widgets.tilemap;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.widgets.tilemap.utils.Utils;

import org.codehaus.jackson.JsonNode;

public class TilePyramide {

	private TileMatrix[] _matrices = null;
	private int _indexTiles = 0;
	private int _indexReed = 0;
	
	private float _maxRealWidth = 0;
	private float _maxRealHeight = 0;
	
	public TilePyramide(int nbLOD){
		_matrices = new TileMatrix[nbLOD];
	}
	
	public TilePyramide(JsonNode maps){
		String name = maps.get("name").getTextValue();
		String size = maps.get("size").getTextValue();
		String v = maps.get("lod").getTextValue();
		
		// The "lod" value is the number of detail levels and must be an integer string; "size"
		// must be "width,height".
		int pLOD = Integer.valueOf(v);
		String[] sizes = size.split(",");
		String nom = Utils.getFileName(name);
		String ext = Utils.getFileExt(name);
		
		float width = Integer.valueOf(sizes[0]);
		float height = Integer.valueOf(sizes[1]);
		
		_matrices = new TileMatrix[pLOD];
		_maxRealWidth = width;
		_maxRealHeight = height;
		
		// Matrices are built from the coarsest level down, so index 0 holds the smallest zoom and
		// the last index holds 1000.
		for (int i = _matrices.length - 1; i >= 0; i--) {
			
			double pov = Math.pow((double)2, (double)i);
			// Zoom is 1000 / 2^i, truncated to an int: i=0 gives 1000, i=1 gives 500, i=3 gives
			// 125.
			int zoom = (int)(((float)100/(float)pov) * 10);
			
			// Tile counts round up, so a 1000 pixel wide image at zoom 500 needs ceil(500/256) = 2
			// columns.
			int maxX = (int)Math.ceil(((float)zoom/(float)1000) *  (float)width / (float)256);
			int maxY = (int)Math.ceil(((float)zoom/(float)1000) *  (float)height / (float)256);
			
			TileMatrix matrice = new TileMatrix(maxX , maxY, zoom);
			
			for (int x = 0; x < maxX; x++) {
				for (int y = 0; y < maxY; y++) {
					
					// The tile path joins the name, zoom and x/y, for example plan_500_1_0.png for
					// a name of plan.png.
					Tile fich = new Tile(GoomeoApp.getCurrentHost() + "/data/" + GoomeoApp.getEventId() + "/maps/"+nom+"_"+zoom+"_"+String.valueOf(x)+"_"+String.valueOf(y)+ext, GoomeoApp.getContext(), 0);
					matrice.add(x, y, fich);
				}
			}
			
			add(matrice);
		}
	}
	/**
	 * Permet d'ajouter une Matrice de tile
	 */
	public void add(TileMatrix matrice){
		// Throws ArrayIndexOutOfBoundsException once more matrices are added than the count given
		// at construction.
		_matrices[_indexTiles] = matrice;
		_indexTiles++;
	}
	
	/**
	 * Permet de retrouver une matrice en fonction du zoom
	 * @param zoom
	 * @return
	 */
	public TileMatrix getMatrix(int zoom){
		TileMatrix mat = null;
		
		for (int i = 0; i < _matrices.length; i++) {
			if(_matrices[i].getZoomLevel() == zoom){
				mat = _matrices[i];
				break;
			}
		}
		
		// Resets the read cursor so that the next getNextMatrix() call returns index 0.
		_indexReed = 0;
		
		return mat;
	}

	/**
	 * Permet d'obtenir la premiere matrice
	 * @return
	 */
	public TileMatrix getMatrix() {
		// The cursor sits one past the matrix just returned; this holds for getNextMatrix and
		// getPrevMatrix as well.
		_indexReed = 1;
		return _matrices[0];
	}

	/**
	 * Permet d'obtenir la matrice suivante
	 * @return
	 */
	public TileMatrix getNextMatrix() {
		TileMatrix mat = null;
		
		// Returns null once the last matrix has been returned.
		if(_indexReed < _matrices.length){
			_indexReed++;
			mat = _matrices[_indexReed-1];
		}
		
		return mat;
	}
	
	/**
	 * Permet de recuperer la matrice precedente
	 * @return
	 */
	public TileMatrix getPrevMatrix(){
		TileMatrix mat = null;
		// Needs at least two matrices already read; after stepping back, the cursor points past
		// the previous matrix.
		if(_indexReed-2 >= 0){
			_indexReed--;
			mat = _matrices[_indexReed-1];
		}
			
		return mat;
	}
	
	public float getNextWidth(){
		float wid = 0;
		
		if(_indexReed < _matrices.length){
			// Reads the matrix that getNextMatrix would return, without moving the cursor; returns
			// 0 at the end.
			wid = _matrices[_indexReed].getWidth();
		}

		return wid;
	}
	
	public float getPrevWidth(){
		float wid = 0;
		if(_indexReed-2 >= 0){
			wid = _matrices[_indexReed-2].getWidth();
		}
			
		return wid;
	}
	
	public float getPrevWidthWithLastZoom(){
		float wid = 0;
		if(_indexReed-2 >= 0){
			// The default width of the previous matrix scaled by its stored zoom value.
			wid = _matrices[_indexReed-2].getWidth()*_matrices[_indexReed-2].getZoomValue();
		}
			
		return wid;
	}
	
	public float getPrevZoomValue(){
		float wid = 0;
		if(_indexReed-2 >= 0){
			wid = _matrices[_indexReed-2].getZoomValue();
		}
			
		return wid;
	}
	
	/**
	 * Permet d'obtenir l'ensemble des niveaux de zoom
	 * @return
	 */
	public int[] getZoomLevels(){
		int[] zooms = new int[_matrices.length];
		
		for (int i = 0; i < _matrices.length; i++) {
			zooms[i] = _matrices[i].getZoomLevel();
		}
		
		return zooms;
	}
	
	/**
	 * Permet d'obtenir la largeur maximal de la pile
	 * @return
	 */
	public int getMaxWidth(){
		
		int zoom = 0;
		
		TileMatrix mat = null;
		
		for (int i = 0; i < _matrices.length; i++) {
			if(_matrices[i].getZoomLevel() > zoom){
				mat = _matrices[i];
			}else{
				zoom = _matrices[i].getZoomLevel(); 
			}
		}
		
		
		return mat.getWidth();
	}
	
	/**
	 * Permet d'obtenir la hauteur maximal de la pile
	 * @return
	 */
	public int getMaxHeight(){
		
		int zoom = 0;
		
		TileMatrix mat = null;
		
		for (int i = 0; i < _matrices.length; i++) {
			if(_matrices[i].getZoomLevel() > zoom){
				mat = _matrices[i];
			}else{
				zoom = _matrices[i].getZoomLevel(); 
			}
		}
		
		
		return mat.getHeight();
	}
	
	/**
	 * Permet d'obtenir la largeur minimal
	 * @return
	 */
	public int getMinWidth(){
		
		int zoom = 4000;
		
		TileMatrix mat = null;
		
		for (int i = 0; i < _matrices.length; i++) {
			if(_matrices[i].getZoomLevel() < zoom){
				mat = _matrices[i];
				break;
			}
		}
		
		return mat.getWidth();
	}
	
	/**
	 * Permet d'obtenir la hauteur minimal de la pile
	 * @return
	 */
	public int getMinHeight(){
		
		int zoom = 4000;
		
		TileMatrix mat = null;
		
		for (int i = 0; i < _matrices.length; i++) {
			if(_matrices[i].getZoomLevel() < zoom){
				mat = _matrices[i];
				break;
			}
		}
		
		return mat.getHeight();
	}
	
	/**
	 * Permet d'obtenir l'index en puis donner la matrice suivante
	 * @return
	 */
	public int getIndex(){
		// Converts the one-past cursor into the index of the current matrix, clamped to between 0
		// and length minus 1.
		if((_indexReed-2) < 0){
			return 0;
		}else if(_indexReed >= _matrices.length){
			return _matrices.length-1;
		}else{
			return _indexReed-1;
		}
	}

	/**
	 * Permet de remplacer une matrice dans la pile
	 * @param index Index de la matrice a remplacer
	 * @param matrice Matrice de substitution
	 */
	public void replace(int index, TileMatrix matrice) {
		_matrices[index] = matrice;
	}
	
	public void setMaxRealWidth(float maxRealWidth) {
		_maxRealWidth = maxRealWidth;
	}
	/**
	 * Envoi la largeur maximum reel
	 * @return largeur reel en pixel
	 */
	public float getMaxRealWidth(){
		return _maxRealWidth;
	}
	
	public void setMaxRealHeight(float maxRealHeight) {
		_maxRealHeight = maxRealHeight;
	}
	/**
	 * Envoi la hauteur max reelle en pixel
	 * @return
	 */
	public float getMaxRealHeight(){
		return _maxRealHeight;
	}
	
	/**
	 * Permet de retrouver le niveau de zoom le moins fort
	 * @return
	 */
	public float getMinZoomLevel() {
		// 4000 is only a starting value above any computed level, since those never exceed 1000.
		int zoom = 4000;
		
		TileMatrix mat = null;
		
		for (int i = 0; i < _matrices.length; i++) {
			if(_matrices[i].getZoomLevel() < zoom){
				mat = _matrices[i];
				zoom = mat.getZoomLevel();
			}
		}
		
		// Throws NullPointerException when there are no matrices.
		return mat.getZoomLevel();
	}
	/**
	 * Permet de retourner le niveau de zooom le plus fort
	 * @return
	 */
	public float getMaxZoomLevel(){
		int zoom = 0;
		
		TileMatrix mat = null;
		
		for (int i = 0; i < _matrices.length; i++) {
			if(_matrices[i].getZoomLevel() > zoom){
				mat = _matrices[i];
				zoom = mat.getZoomLevel();
			}
		}
		
		return mat.getZoomLevel();
	}
	
	
	
	
	/**
	 * Matrices are released and their slots set to null, so calling this again skips them.
	 */
	public void clear() {
		
		if(_matrices != null){
			// suppression des matrices
			for (int i = 0; i < _matrices.length; i++) {
				if(_matrices[i] != null){
					_matrices[i].clearAll();
					_matrices[i] = null;
				}
			}
		}
	}
// Fin de la classe TILEPYRAMIDE	
}
