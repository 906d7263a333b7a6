/*
 * Shows a product options sheet where the buyer picks a spec combination and a quantity, then buys
 * now, adds to the cart, or just returns. onCreate parses the spec_list extra into productSpecs
 * and the specs extra into categories, each with child values, and sorts both by numeric keys.
 * buildSpecGrids then fills up to three grids and a skuList whose order is the nested product of
 * the groups' values. Grid clicks resolve selectedIndex into productSpecs, which drives price and
 * stock display and, through setStockState, the buy button. Replies to GoodsModel requests arrive
 * in onReply.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.Utils.b;
import com.ZalteZa.Utils.d;
import com.ZalteZa.Utils.j;
import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.ZalteZa.view.ToastView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telvevex.R;
import com.telvevex.adapter.SkuGridAdapter;
import com.telvevex.adapter.SpecListAdapter;
import com.telvevex.data.GoodsModel;
import com.telvevex.object.Category;
import com.telvevex.object.ProductSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.androidquery.callback.AjaxStatus;

/**
 *  Spec Processing
 */

public class SpecificationSplitActivity extends BaseActivity implements ReplyListener{

    private EditText ed_num;
    private Button buyButton;
    private RelativeLayout dimLayout;
    /**
     * Upper bound for the quantity; comes from the "num" extra in readIntentState or from the
     * chosen spec's number in setStockState.
     */
    public int stock;
    /**
     * Minimum purchase quantity from the "limit_num" extra; onCreate turns 0 into 1, and both
     * quantity buttons and the buy check use it as the floor.
     */
    private int limitNum;
    private GoodsModel cartManager;

    /**
     * Compared with "buy_now" on purchase to choose checkout over adding to the cart.
     */
    private String buyNow;

    private String goodsName;
    private String marketPrice;
    private String price;
    private int goodsId;
    private String dist;
    private int quantity = 1;
    /**
     * Read from the "creat_cart" extra; when true, a valid purchase only returns RESULT_OK to the
     * caller.
     */
    private boolean createCart;
    private LinearLayout specLayout;
    private int hasAct;

    /**
     * Number of parsed spec groups; set only after the whole specs extra parses, and
     * buildSpecGrids acts only for 1, 2 or 3.
     */
    private int specCount = 0;
    /**
     * Index into productSpecs and skuList for the current full selection; -1 means none was
     * resolved.
     */
    private int selectedIndex = -1;

    private String imgUrl;
    /** whether the order uses a spec product */
    private boolean hasSkuSelected = false;

    public int selectedPosition = 0;

    /**
     * Sorted by numeric id in onCreate, and buildSpecGrids assumes this order matches its nested
     * loop over value codes.
     */
    public ArrayList<ProductSpec> productSpecs = new ArrayList<ProductSpec>();
	/**
	 * Spec groups sorted by spec id; each child holds a value key as its label and the display
	 * text as its code.
	 */
	public ArrayList<Category> categories = new ArrayList<Category>();

    /**
     * Parser used by onReply to turn the get_good_specs reply into ProductSpec lists.
     */
    public ProductSpec specParser = new ProductSpec();

    private String specList;
    private String specs;

    private GridView colorGrid;
    private GridView sizeGrid;
    private GridView modelGrid;

    SkuGridAdapter colorAdapter;
    SkuGridAdapter sizeAdapter;
    SkuGridAdapter modelAdapter;

    List<b> colorItems;
    List<b> sizeItems;
    List<b> modelItems;

    /**
     * Built by buildSpecGrids so that entry i comes from productSpecs entry i plus the value codes
     * at that position.
     */
    List<j> skuList;

    /**
     * Texts of the last clicked item in each grid, joined into the spec line shown in skuText.
     */
    String selectedColor;
    String selectedSize;
    String selectedModel;

    TextView skuText;
    TextView priceText;
    TextView marketText;
    TextView stockText;
    private TextView modelText;
    private TextView colorText;
    private TextView sizeText;
    private TextView nameText;

    private ImageView picImage;

    int pendingCount = 0;

    private LinearLayout colorLayout;
    private LinearLayout sizeLayout;
    private LinearLayout modelLayout;

    private ImageView ibReduce;
    private ImageView ibAdd;

    private ListView specListView;
    private SpecListAdapter specAdapter;


    /**
     * Orders specs by id compared as integers, so id 9 sorts before 10, unlike string order where
     * "10" comes first.
     */
    class ProductIdComparator implements Comparator{
        public int compare(Object arg0, Object arg1) {
            ProductSpec spec0 = (ProductSpec)arg0;
            ProductSpec spec1 = (ProductSpec)arg1;
            return Integer.valueOf(spec0.getId()).compareTo(Integer.valueOf(spec1.getId()));
        }
    }

    /**
     * Orders spec groups by spec id compared as integers, which fixes which group lands in the
     * first, second and third grid.
     */
    class SpecIdComparator implements Comparator{
        public int compare(Object arg0, Object arg1) {
			Category spec0 = (Category)arg0;
			Category spec1 = (Category)arg1;
			return Integer.valueOf(spec0.getId()).compareTo(Integer.valueOf(spec1.getId()));
        }
    }

    /**
     * Orders a group's values by their label, the JSON key, compared as integers, so grid order
     * follows the numeric keys.
     */
    class SpecValueComparator implements Comparator{
        public int compare(Object arg0, Object arg1) {
			Category value0 = (Category)arg0;
			Category value1 = (Category)arg1;
			return Integer.valueOf(value0.getLabel()).compareTo(Integer.valueOf(value1.getLabel()));
        }
    }

    /**
     * Needs categories and productSpecs filled and sorted, and the grid views bound. Each group
     * gets a column count and header, and an item per child. skuList walks the groups in nested
     * order, so for two groups the spec index is i times the second group's size plus j. With 2
     * colors and 3 sizes, color 1 with size 0 maps to index 3.
     */
    private void buildSpecGrids(){
    	if(specCount == 1){
			setGridColumns(0, categories.get(0));
			colorText.setText(categories.get(0).getName());
			skuList = new ArrayList<j>();
			colorItems = new ArrayList<b>();
			// Only the single-group case also passes each child's label to the item.
			for(int i = 0; i < categories.get(0).getChildren().size(); i++){
				b skuItem = new b();
				skuItem.b(categories.get(0).getChildren().get(i).getCode());
				skuItem.a(categories.get(0).getChildren().get(i).getLabel());
				skuItem.c("1");
				colorItems.add(skuItem);
			}
			
			// With one group, productSpecs entry i is paired with the i-th value, so grid position
			// and spec index coincide.
			for(int i = 0; i < productSpecs.size(); i++){
				j item = new j();
				item.c(productSpecs.get(i).getId());
				item.e(categories.get(0).getChildren().get(i).getCode());
				item.a(productSpecs.get(i).getNumber());
				item.a(productSpecs.get(i).getName());
				skuList.add(item);
			}
		} else if(specCount == 2){
			setGridColumns(0, categories.get(0));
			setGridColumns(1, categories.get(1));
			colorText.setText(categories.get(0).getName());
			sizeText.setText(categories.get(1).getName());
			skuList = new ArrayList<j>();
			colorItems = new ArrayList<b>();
			sizeItems = new ArrayList<b>();
			for(int i = 0; i < categories.get(0).getChildren().size(); i++){
				b skuItem = new b();
				skuItem.b(categories.get(0).getChildren().get(i).getCode());
				skuItem.c("1");
				colorItems.add(skuItem);
			}
			for(int i = 0; i < categories.get(1).getChildren().size(); i++){
				b skuItem = new b();
				skuItem.b(categories.get(1).getChildren().get(i).getCode());
				skuItem.c("1");
				sizeItems.add(skuItem);
			}
			
			// Running position into productSpecs, advanced once per combination, so the innermost
			// group varies fastest.
			int index = 0;
			for (int i = 0; i < categories.get(0).getChildren().size(); i++) {
				for (int j = 0; j < categories.get(1).getChildren().size(); j++) {
					j item = new j();
					item.c(productSpecs.get(index).getId());
					item.e(categories.get(0).getChildren().get(i).getCode());
					item.d(categories.get(1).getChildren().get(j).getCode());
					item.a(productSpecs.get(index).getNumber());
					item.a(productSpecs.get(index).getName());
					skuList.add(item);
					index++;
				}
			}
		} else if(specCount == 3){
			setGridColumns(0, categories.get(0));
			setGridColumns(1, categories.get(1));
			setGridColumns(2, categories.get(2));
			colorText.setText(categories.get(0).getName());
			sizeText.setText(categories.get(1).getName());
			modelText.setText(categories.get(2).getName());
			skuList = new ArrayList<j>();
			colorItems = new ArrayList<b>();
			sizeItems = new ArrayList<b>();
			modelItems = new ArrayList<b>();
			for(int i = 0; i < categories.get(0).getChildren().size(); i++){
				b skuItem = new b();
				skuItem.b(categories.get(0).getChildren().get(i).getCode());
				skuItem.c("1");
				colorItems.add(skuItem);
			}
			for(int i = 0; i < categories.get(1).getChildren().size(); i++){
				b skuItem = new b();
				skuItem.b(categories.get(1).getChildren().get(i).getCode());
				skuItem.c("1");
				sizeItems.add(skuItem);
			}
			for(int i = 0; i < categories.get(2).getChildren().size(); i++){
				b skuItem = new b();
				skuItem.b(categories.get(2).getChildren().get(i).getCode());
				skuItem.c("1");
				modelItems.add(skuItem);
			}

			// Same walk with a third level; with sizes 2, 2 and 3, the choice (1, 0, 2) lands at
			// index 1*6 + 0*3 + 2 = 8.
			int index = 0;
			for (int i = 0; i < categories.get(0).getChildren().size(); i++) {
				for (int j = 0; j < categories.get(1).getChildren().size(); j++) {
					for (int k = 0; k < categories.get(2).getChildren().size(); k++) {
						j item = new j();
						item.c(productSpecs.get(index).getId());
						item.e(categories.get(0).getChildren().get(i).getCode());
						item.d(categories.get(1).getChildren().get(j).getCode());
						item.b(categories.get(2).getChildren().get(k).getCode());
						item.a(productSpecs.get(index).getNumber());
						item.a(productSpecs.get(index).getName());
						skuList.add(item);
						index++;
					}
				}
			}
		}
    }

    /**
     * Runs after a click in the first or second grid when there are two groups. An index of -1
     * from either list leaves the buy button disabled with the prompt. Otherwise d.a searches with
     * productSpecs first, and the overload on the two positions is tried only when that yields -1.
     * showSelectedSku then updates the panel unless the index is still -1.
     */
    public void selectTwoSpecs(){
		int firstIndex = d.b(colorItems);
		int secondIndex = d.b(sizeItems);
		if(firstIndex != -1 && secondIndex != -1){
			skuText.setText("规格:" + selectedColor + selectedSize);
			selectedIndex = d.a(productSpecs, firstIndex, secondIndex, categories.get(0), categories.get(1));
			if(selectedIndex == -1){
				selectedIndex = d.a(firstIndex, secondIndex, categories.get(1));
			}
			showSelectedSku();
		} else {
			disableBuyButton();
		}
	}

	/**
	 * Three-group form of selectTwoSpecs; all three lists must yield an index other than -1 before
	 * a spec is looked up.
	 */
	public void selectThreeSpecs(){
		int firstIndex = d.b(colorItems);
		int secondIndex = d.b(sizeItems);
		int thirdIndex = d.b(modelItems);
		if(firstIndex != -1 && secondIndex != -1 && thirdIndex != -1){
			skuText.setText("规格:" + selectedColor + selectedSize + selectedModel);
			selectedIndex = d.a(productSpecs, firstIndex, secondIndex, thirdIndex, categories.get(0), categories.get(1), categories.get(2));
			if(selectedIndex == -1){
				selectedIndex = d.a(firstIndex, secondIndex, thirdIndex, categories.get(1), categories.get(2));
			}
			showSelectedSku();
		} else {
			disableBuyButton();
		}
	}

    /**
     * Inventory status
     * @param num current inventory
     */
    void setStockState(int num){
        // Stock 0 disables and grays the button, shows the understock toast and sets the quantity
        // text to 0. Any other value enables it and resets the quantity to limitNum, so each new
        // selection drops what was typed.
        stock = num;
        priceText.setVisibility(View.VISIBLE);
        stockText.setVisibility(View.VISIBLE);
        marketText.setVisibility(View.VISIBLE);

        if (stock == 0){
            buyButton.setEnabled(false);
            buyButton.setBackgroundColor(getResources().getColor(R.color.gray));

            String str = getBaseContext().getResources().getString(R.string.understock);
            ToastView toast = new ToastView(this, str);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            ed_num.setText("0");

        }else {
            buyButton.setEnabled(true);
            buyButton.setBackgroundColor(getResources().getColor(R.color.red));
            // onCreate already turned a zero limit into 1, so both branches start the quantity at
            // the minimum.
            if(limitNum == 0){
                ed_num.setText("1");
                quantity =1;
            }else{
                ed_num.setText(""+limitNum);
                quantity = limitNum;
            }
            hasSkuSelected = true;
        }
    }

	/**
	 * Picks a column count from the longest value code so labels fit: under 4 characters gives 5
	 * columns, under 8 gives 3, under 12 gives 2, else 1. Codes "Red" and "Navy Blue" give a
	 * maximum of 9 and 2 columns. A group with no values gives 0 and 5 columns.
	 */
	public void setGridColumns(int index, Category category){
		int len = category.getChildren().size();
		int maxLen = 0;
		for(int i = 0; i < len; i++){
			maxLen = maxLen < category.getChildren().get(i).getCode().length() ? category.getChildren().get(i).getCode().length() : maxLen;
		}

		int columns = 1;
		if(maxLen < 4){
			columns = 5;
		} else if(maxLen < 8){
			columns = 3;
		} else if(maxLen < 12){
			columns = 2;
		} else {
			columns = 1;
		}

		// Index 0 fills the color row, 1 the size row and any other value the model row, and each
		// row is made visible only here.
		if(index == 0){
			colorGrid.setNumColumns(columns);
			colorLayout.setVisibility(View.VISIBLE);
		} else if(index == 1){
			sizeGrid.setNumColumns(columns);
			sizeLayout.setVisibility(View.VISIBLE);
		} else {
			modelGrid.setNumColumns(columns);
			modelLayout.setVisibility(View.VISIBLE);
		}
	}

    @Override
    public void onReply(String apiKey, JSONObject data, AjaxStatus response) throws JSONException {
        // Replies are told apart by the suffix of their API key. An empty spec reply falls back to
        // the intent's stock and hides the list. Otherwise productSpecs is replaced and shown
        // through SpecListAdapter with selectedPosition highlighted.
        if (apiKey.endsWith("c=app_good&m=get_good_specs")) {
            if (specParser.fromJsonList(data).size() == 0) {
                readIntentState();
				specListView.setVisibility(View.GONE);
            } else {
				this.productSpecs = specParser.fromJsonList(data);
				specAdapter = new SpecListAdapter(this, specParser.fromJsonList(data),selectedPosition);
				specListView.setVisibility(View.VISIBLE);
				specListView.setAdapter(specAdapter);
            }
        }

        // Reply to the cart creation request sent by addToCart; only a success toast is shown.
        if(apiKey.endsWith("c=app_cart&m=create")){
            ToastView toast = new ToastView(this, "加入购物车成功");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Read qualified inventory and quantity
     * */
    void readIntentState(){
        // Used for products without specs, and when the spec reply is empty; a missing "num" extra
        // leaves stock at 0, which blocks any purchase.
        Intent intent = getIntent();
        createCart = intent.getBooleanExtra("creat_cart", false);
        stock = intent.getIntExtra("num", 0);
        if(limitNum == 0){
            ed_num.setText("1");
            quantity =1;
        }else{
            ed_num.setText(""+limitNum);
            quantity = limitNum;
        }
    }

    /**
     * Prompts the user to choose a spec
     */
    public void showSelectSpecHint(){
        // INVISIBLE keeps the price and stock lines' space in the layout, while GONE removes the
        // market price line completely.
        priceText.setVisibility(View.INVISIBLE);
        stockText.setVisibility(View.INVISIBLE);
        marketText.setVisibility(View.GONE);

        skuText.setText("请选择规格");
    }

    /**
     * Shows price and stock of the selected spec product
     */
	public void showSelectedSku(){
		// Does nothing while selectedIndex is -1. Price comes from skuList and stock from
		// productSpecs at the same index. The struck-through market price is set only when the
		// string is not exactly "0.0". setStockState then applies the stock to the button and
		// quantity.
		if (selectedIndex != -1){
			priceText.setText("价格：" + skuList.get(selectedIndex).a() + "元");
			stockText.setText("库存：" + productSpecs.get(selectedIndex).getNumber());
			if(!marketPrice.equals("0.0")){
				marketText.setText("[市场价："+marketPrice+"]");
				marketText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			setStockState(productSpecs.get(selectedIndex).getNumber());
		}

	}

    /**
     * Disables the buy button and prompts for a spec
     *
     */
    public void disableBuyButton(){
        // Called whenever a selection is cleared or incomplete, so a purchase needs a fresh full
        // selection.
        buyButton.setEnabled(false);
        buyButton.setBackgroundColor(getResources().getColor(R.color.gray));

        showSelectSpecHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** Receive incoming parameters */
        Intent intent = getIntent();
        // The id extra arrives as a string; a missing or non-numeric value makes parseInt throw,
        // and the activity fails to start.
        goodsId = Integer.parseInt(intent.getStringExtra("id"));
        dist = intent.getStringExtra("dist");
        buyNow = intent.getStringExtra("buy_now");
        price = intent.getStringExtra("price");
        imgUrl = intent.getStringExtra("imgUrl");
        goodsName = intent.getStringExtra("goods_name");
        marketPrice = intent.getStringExtra("market_price");
        // Turning 0 into 1 keeps the minimum quantity at least 1 for the quantity checks.
        limitNum = Integer.valueOf(intent.getStringExtra("limit_num"));
        if(limitNum==0)
            limitNum = 1;

        specList = intent.getStringExtra("spec_list");
        specs = intent.getStringExtra("specs");

        hasAct = intent.getIntExtra("has_act", 0);
        // Each key of spec_list whose value is an object becomes one ProductSpec, and other values
        // are skipped. A missing field throws JSONException, which is caught after the specs so
        // far were added, so the sort is skipped for them.
        if(specList != null) {
            try {
                JSONObject json = new JSONObject(specList);
                Iterator<?> it = json.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    JSONObject subJson = json.optJSONObject(key);
                    if(subJson != null){
                        ProductSpec productSpec = new ProductSpec();
                        productSpec.setDesc(subJson.getString("prd_desc"));
                        productSpec.setId(subJson.getString("prd_id"));
                        productSpec.setName(subJson.getString("prd_price"));
                        productSpec.setPrice(subJson.getString("prd_price"));
                        productSpec.setNumber(subJson.getInt("prd_number"));
                        productSpec.setSpecs(subJson.getString("prd_specs"));
                        productSpecs.add(productSpec);
                    }
                }
                Collections.sort(productSpecs, new ProductIdComparator());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each object under specs becomes a group whose spec_vals keys turn into child labels and
        // whose values become display codes. specCount is set only after the full parse and sort,
        // so a JSONException leaves it at 0 and no grids are built.
        if(specs != null) {
            try {
				JSONObject json = new JSONObject(specs);
				Iterator<?> it = json.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					JSONObject subJson = json.optJSONObject(key);
					if(subJson != null){
						Category category = new Category();
						category.setId(subJson.getString("spec_id"));
						category.setName(subJson.getString("spec_name"));
						JSONObject vals = subJson.optJSONObject("spec_vals");
						ArrayList<Category> children = new ArrayList<Category>();
						Iterator<?> valIt = vals.keys();
						while(valIt.hasNext()){
							Category value = new Category();
							String valKey = (String) valIt.next();
							value.setCode(vals.optString(valKey));
							value.setLabel(valKey);
							children.add(value);
						}
						Collections.sort(children, new SpecValueComparator());
						category.setChildren(children);
						categories.add(category);
					}
				}
				Collections.sort(categories, new SpecIdComparator());
				specCount = categories.size();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Without specs, a quantity-only layout is used, and stock and quantity come from the
        // intent.
        if (productSpecs.size() == 0) {
            setContentView(R.layout.specification_activity_num);
            specLayout = (LinearLayout) findViewById(R.id.spec_linearlayout);
            dimLayout= (RelativeLayout) findViewById(R.id.relative);
            specListView = (ListView) findViewById(R.id.specification_list);

            ed_num = (EditText) findViewById(R.id.shop_car_item_editNum_spec);
            buyButton = (Button) findViewById(R.id.shop_car_item_ok);

            readIntentState();
        } else {
            // The spec layout starts with the buy button disabled and gray until a full selection
            // with stock above 0 calls setStockState.
            setContentView(R.layout.specification_activity);
            specLayout = (LinearLayout) findViewById(R.id.spec_linearlayout);
            specListView = (ListView) findViewById(R.id.specification_list);
            dimLayout= (RelativeLayout) findViewById(R.id.relative);
            ed_num = (EditText) findViewById(R.id.shop_car_item_editNum_spec);
            sizeGrid = (GridView) findViewById(R.id.gv_size);
            colorGrid = (GridView) findViewById(R.id.gv_color);
            modelGrid = (GridView) findViewById(R.id.gv_model);
            skuText = (TextView) findViewById(R.id.tv_sku);
            priceText = (TextView) findViewById(R.id.tv_sku_stock);
            marketText = (TextView) findViewById(R.id.tvMarket);
            stockText = (TextView) findViewById(R.id.tvSpec);
            sizeLayout = (LinearLayout) findViewById(R.id.size_layout);
            colorLayout = (LinearLayout) findViewById(R.id.color_layout);
            modelLayout = (LinearLayout) findViewById(R.id.model_layout);
            picImage = (ImageView) findViewById(R.id.iv_pic);
            nameText = (TextView) findViewById(R.id.tv_name);
            sizeText = (TextView) findViewById(R.id.size_text);
            colorText = (TextView) findViewById(R.id.color_text);
            modelText = (TextView) findViewById(R.id.model_text);

            nameText.setText(goodsName);
            // RGB_565 halves bitmap memory against ARGB_8888, and the default image covers an
            // empty URI or a failed load.
            DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
                    .cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The loader is set up and used only when an image URL was passed.
            if (imgUrl != null) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(this));
                imageLoader.displayImage(imgUrl, picImage, options);
            }

            buyButton = (Button) findViewById(R.id.shop_car_item_ok);

            hasSkuSelected = true;
            buyButton.setEnabled(false);
            buyButton.setBackgroundColor(getResources().getColor(R.color.gray));
        }


        // Tapping the dimmed area around the sheet closes it without a result.
        dimLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Registering this activity as listener is what routes replies to onReply.
        cartManager = new GoodsModel(this);
        cartManager.addResponseListener(this);

        // Has to run before the adapters are made, since they wrap the item lists it creates.
        buildSpecGrids();

		// One grid is wired per parsed group, up to three, so specCount decides which click
		// handlers exist.
		if (specCount > 0) {
			colorAdapter = new SkuGridAdapter(colorItems, this);
			colorGrid.setAdapter(colorAdapter);
			colorAdapter.setOnItemClickListener(new SkuGridAdapter.ItemClickListener(){
				@Override
				public void onItemClick(b item, int position) {
					// Item value "0" clears this grid's list through d.a, shows the prompt and
					// disables buying. Value "1" updates the list with "0" at the clicked position
					// and tries to resolve a full selection.
					selectedColor = item.a();
					switch(item.b()){
						case "0":
							colorItems = d.a(colorItems);
							colorAdapter.notifyDataSetChanged();
							skuText.setText("请选择规格");
							disableBuyButton();
							break;
						case "1":
							colorItems = d.a(colorItems, "0", position);
							colorAdapter.notifyDataSetChanged();
							// With one group, the clicked position is the skuList index, so price,
							// stock and selectedIndex come straight from it.
							if(specCount == 1){
								skuText.setText("规格:" + selectedColor);
								priceText.setText("价格：" + skuList.get(position).a() + "元");
								stockText.setText("库存：" + skuList.get(position).b());
								if(!marketPrice.equals("0.0")){
									marketText.setText("[市场价："+marketPrice+"]");
									marketText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
								}
								setStockState(skuList.get(position).b());
								selectedIndex = position;
							} else if(specCount == 2){
								selectTwoSpecs();
							} else if(specCount == 3){
								selectThreeSpecs();
							}
							break;
					}
					
				}
			});
		}

		if (specCount > 1) {
			sizeAdapter = new SkuGridAdapter(sizeItems, this);
			sizeGrid.setAdapter(sizeAdapter);
			sizeAdapter.setOnItemClickListener(new SkuGridAdapter.ItemClickListener(){
				@Override
				public void onItemClick(b item, int position) {
					selectedSize = item.a();
					switch(item.b()){
						case "0":
							sizeItems = d.a(sizeItems);
							sizeAdapter.notifyDataSetChanged();
							disableBuyButton();
							break;
						case "1":
							sizeItems = d.a(sizeItems, "0", position);
							sizeAdapter.notifyDataSetChanged();
							if(specCount == 2){
								selectTwoSpecs();
							} else if(specCount == 3){
								selectThreeSpecs();
							}
							break;
					}
				}
			});
		}

		if (specCount > 2) {
			modelAdapter = new SkuGridAdapter(modelItems, this);
			modelGrid.setAdapter(modelAdapter);
			modelAdapter.setOnItemClickListener(new SkuGridAdapter.ItemClickListener(){
				@Override
				public void onItemClick(b item, int position) {
					selectedModel = item.a();
					switch(item.b()){
						case "0":
							modelItems = d.a(modelItems);
							modelAdapter.notifyDataSetChanged();
							disableBuyButton();
							break;
						case "1":
							modelItems = d.a(modelItems, "0", position);
							modelAdapter.notifyDataSetChanged();
							selectThreeSpecs();
							break;
					}
				}
			});
		}

        /** Decreases the quantity */
        ibReduce = (ImageView) findViewById(R.id.shop_car_item_min_spec);
        // An empty field counts as 0. The value drops by one only while above limitNum, so with a
        // limit of 2, 3 becomes 2 and a further tap on 2 only shows the minimum toast.
        ibReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ed_num.getText().toString().equals("")) {
                    ed_num.setText("0");
                }
                if ((Integer.valueOf(ed_num.getText().toString())) > limitNum) {
                    quantity = Integer.valueOf(ed_num.getText().toString());
                    quantity--;
                    ed_num.setText("" + quantity);

                } else {
                    String str = "限制最低购买数量为："+limitNum;
                    ToastView toast = new ToastView(SpecificationSplitActivity.this, str);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            }
        });

        /** Increases the quantity */
        ibAdd = (ImageView) findViewById(R.id.shop_car_item_sum_spec);
        // An empty field counts as 0. The value grows only while below stock, so with stock 5, 4
        // becomes 5 and 5 shows the understock toast; stock 0 always shows it.
        ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ed_num.getText().toString().equals("")) {
                    ed_num.setText("0");
                }
                if ((Integer.valueOf(ed_num.getText().toString())) > stock - 1) {
                    String str = getBaseContext().getResources().getString(R.string.understock);
                    ToastView toast = new ToastView(SpecificationSplitActivity.this, str);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                } else {
                    quantity = Integer.valueOf(ed_num.getText().toString());
                    quantity++;
                    ed_num.setText("" + quantity);
                }
            }
        });

        /** Confirms the quantity, then returns, checks out or adds to the shopping cart */
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value below limitNum is reset to it, and one above stock is clamped to stock;
                // either case only corrects the field. With limit 1 and stock 3, typing 5 becomes
                // 3 and nothing is bought on that tap.
                if (ed_num.getText().toString().equals("")) {
                    ed_num.setText("0");
                }
                if ((Integer.valueOf(ed_num.getText().toString())) < limitNum) {
                    String str = "限制最低购买数量为："+limitNum;
                    ToastView toast = new ToastView(SpecificationSplitActivity.this, str);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    ed_num.setText("" + limitNum);

                }else if ((Integer.valueOf(ed_num.getText().toString())) > stock) {
                    String str = getBaseContext().getResources().getString(R.string.understock);
                    ToastView toast = new ToastView(SpecificationSplitActivity.this, str);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    ed_num.setText("" + stock);
                } else {
                    quantity = Integer.valueOf(ed_num.getText().toString());
                    // The caller gets RESULT_OK with an empty intent; the chosen quantity is not
                    // passed back.
                    if(createCart){
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();

                    }else if(buyNow.equals("buy_now")){
                        Bundle bundle = new Bundle();

                        // With a spec product, the checkout bundle carries the spec id, price and
                        // description at selectedIndex; without one, the price passed in the
                        // intent is used.
                        if (hasSkuSelected == true){

                            bundle.putString("prd_id", "" + productSpecs.get(selectedIndex).getId());
                            bundle.putString("price", productSpecs.get(selectedIndex).getPrice());
                            bundle.putString("label", productSpecs.get(selectedIndex).getDesc());
                        }else {
                            bundle.putString("price", price);
                        }
                        bundle.putString("goods_id", "" + goodsId);
                        bundle.putString("goods_number", "" + quantity);
                        bundle.putString("goods_name", goodsName);
                        bundle.putString("imgUrl", imgUrl);
                        bundle.putInt("has_act", hasAct);
                        Intent intent = new Intent(SpecificationSplitActivity.this, CheckOutActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }else{

                        // The spec id is sent as an int, or 0 for a product without specs. The
                        // activity closes right after the request and plays the same slide-down
                        // transition as the back key.
                        if (hasSkuSelected == true){
                            cartManager.addToCart(goodsId, quantity, dist,Integer.valueOf(productSpecs.get(selectedIndex).getId()));
                        }else {
                            cartManager.addToCart(goodsId, quantity, dist,0);
                        }
                        finish();
                        overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    }
                }

            }
        });
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that closing plays the sheet's slide-down animation instead
        // of the default one.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
            return true;
        }
        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);

    }
}
