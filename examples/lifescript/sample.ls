// A sample LifeScript program: variables, lists, maps, member access and eval.
prices = {apple: 3, pear: 2.5};
basket = [{name: 'apple', count: 2}, {name: 'pear', count: 4}];
big = basket[count > 2];
first = basket[0].name;
total = eval('prices.apple + prices.pear');
{first: first, big: big.name, names: basket.name, total: total}
