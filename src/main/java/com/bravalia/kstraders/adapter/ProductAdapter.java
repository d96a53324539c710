/*
 * Binds a list of products to rows or tiles, each able to add or take out units in the shared
 * Data.cart. The quantity shown comes from the cart entry with the same id, not from the listed
 * object, so the product and cart screens agree. Each click changes Data.cart, calls the
 * activity's hooks so they read the new cart, and then rebinds every row.
 */
package com.bravalia.kstraders.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravalia.kstraders.R;
import com.bravalia.kstraders.activity.BaseActivity;
import com.bravalia.kstraders.helper.Data;
import com.bravalia.kstraders.model.Product;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {

    /**
     * This list is not copied; on the cart screen it is Data.cart itself, so a removal shrinks the
     * list being shown.
     */
    private final ArrayList<Product> productList;
    private final BaseActivity activity;
    private final String tag;

    public ProductAdapter(ArrayList<Product> productList, BaseActivity activity, String tag) {
        this.productList = productList;
        this.activity = activity;
        this.tag = tag;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, attribute, price, quantity;
        Button add, remove;

        MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            attribute = view.findViewById(R.id.attribute);
            price = view.findViewById(R.id.price);
            quantity = view.findViewById(R.id.quantity);
            add = view.findViewById(R.id.add);
            remove = view.findViewById(R.id.remove);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // "Grid" shows each product as a tile, "List" as a row.
        int layout = tag.equalsIgnoreCase("Grid") ? R.layout.product_tile : R.layout.product_row;
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Product product = productList.get(position);
        // Looked up by id on every bind, since the listed object may be a different instance from
        // the one in the cart.
        Product item = Data.inCart(product.getId());
        int quantity = item == null ? 0 : item.getQuantity();

        holder.name.setText(product.getName());
        holder.attribute.setText(product.getAttribute());
        holder.price.setText(product.getCurrency() + product.getPrice());
        holder.quantity.setText(String.valueOf(quantity));
        holder.quantity.setVisibility(quantity > 0 ? View.VISIBLE : View.GONE);
        holder.remove.setVisibility(quantity > 0 ? View.VISIBLE : View.GONE);

        // Only "1" marks a product as out of stock; any other value, null included, leaves the add
        // button on.
        boolean outOfStock = "1".equals(product.getOut_of_stock());
        holder.add.setEnabled(!outOfStock);
        holder.add.setText(outOfStock ? R.string.out_of_stock : R.string.add);

        holder.add.setOnClickListener(v -> {
            Product cartItem = Data.inCart(product.getId());
            // On the first add, the listed object itself goes into the cart with its quantity
            // reset to 0, so the increment below makes it 1.
            if (cartItem == null) {
                cartItem = product;
                cartItem.setQuantity(0);
                Data.cart.add(cartItem);
            }
            cartItem.setQuantity(cartItem.getQuantity() + 1);
            activity.onAddProduct();
            activity.updateTotalPrice();
            notifyDataSetChanged();
        });
        holder.remove.setOnClickListener(v -> {
            Product cartItem = Data.inCart(product.getId());
            // This runs only when the row shows its remove button, which binding does only for a
            // quantity above 0, so a cart entry exists here.
            cartItem.setQuantity(cartItem.getQuantity() - 1);
            // An entry that reaches 0 leaves the cart, so the total drops it and the next add
            // starts again at 1.
            if (cartItem.getQuantity() == 0) {
                Data.cart.remove(cartItem);
            }
            activity.onRemoveProduct();
            activity.updateTotalPrice();
            // A full rebind is needed: on the cart screen the removed row disappears and the rows
            // after it shift up.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }
}
